<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Seguridad - Contacto</title></head>
<body>
<h1>Contacto</h1>
<p>Para acceso y contrase&ntilde;as, notifique al WebMaster o a la Direcci&oacute;n de Producci&oacute;n de Aplicaciones.</p>
<p><a href="Action?key=0">Volver al ingreso</a></p>
</body>
</html>
