<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Seguridad - Recuperar contrase&ntilde;a</title></head>
<body>
<h1>Recuperar contrase&ntilde;a</h1>
<p>Con la respuesta a su pregunta de seguridad podr&aacute; ingresar y elegir una nueva contrase&ntilde;a.</p>
<form method="post" action="Action">
    <input type="hidden" name="key" value="-3">
    <label>Usuario <input type="text" name="userlogin"></label><br>
    <label>Respuesta <input type="text" name="respuesta"></label><br>
    <label>C&oacute;digo <input type="text" name="captcha"></label><br>
    <button type="submit">Enviar</button>
</form>
</body>
</html>
