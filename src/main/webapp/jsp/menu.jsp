<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Seguridad - Men&uacute;</title></head>
<body>
<% if (session.getAttribute("sessionBean") == null) { %>
<p>No hay una sesi&oacute;n activa. <a href="Action?key=0">Ingresar</a></p>
<% } else { %>
<p>Usuario: <span id="usuario"><%= session.getAttribute("nombreusuario") %></span> (<%= session.getAttribute("user") %>)</p>
<div id="menuBar"></div>
<div id="panel"></div>
<ul id="servicios"></ul>
<p id="servicio"></p>
<script>
function load(key, target) {
    var request = new XMLHttpRequest();
    request.onload = function () { document.getElementById(target).innerHTML = request.responseText; };
    request.open('GET', 'Action?key=' + key);
    request.send();
}
// a menu of the bar: its services, loaded with the menu's id as key
function buildPanel(element, event, id) {
    load(id, 'servicios');
}
// a service of the panel or of a menu, by its position
function build(element, event, posicion) {
    document.getElementById('servicio').textContent = element.textContent + ' (' + posicion + ')';
}
load(-7, 'menuBar');
load(-6, 'panel');
</script>
<% } %>
</body>
</html>
