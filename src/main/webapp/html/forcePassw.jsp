<%@ page contentType="text/html; charset=UTF-8" import="security.view.util.Mensajes" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Seguridad - Cambio de contrase&ntilde;a</title></head>
<body>
<h1>Cambio de contrase&ntilde;a</h1>
<p class="mensaje"><%= Mensajes.MSGLOGIN.getMsg().replace("\n", "<br>") %></p>
<form method="post" action="Action">
    <input type="hidden" name="key" value="-4">
    <label>Usuario <input type="text" name="user" value="<%= request.getAttribute("usuario") != null ? request.getAttribute("usuario") : "" %>"></label><br>
    <label>Contrase&ntilde;a actual <input type="password" name="actual"></label><br>
    <label>Nueva contrase&ntilde;a <input type="password" name="clave"></label><br>
    <label>Confirmar <input type="password" name="confirmar"></label><br>
    <button type="submit">Cambiar</button>
</form>
</body>
</html>
