<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Seguridad - Frase de seguridad</title></head>
<body>
<h1>Frase de seguridad</h1>
<p>Escriba una pregunta y su respuesta para recuperar la contrase&ntilde;a.</p>
<form method="post" action="Action">
    <input type="hidden" name="key" value="-9">
    <label>Usuario <input type="text" name="user" value="<%= request.getAttribute("usuario") != null ? request.getAttribute("usuario") : "" %>"></label><br>
    <label>Pregunta <input type="text" name="question"></label><br>
    <label>Respuesta <input type="text" name="phrase"></label><br>
    <button type="submit">Guardar</button>
</form>
</body>
</html>
