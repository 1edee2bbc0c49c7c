-- Sample data for the web application: load after schema.sql (see README.md).
-- The user JPEREZ signs in with the password "secreto" (stored as MD5 of password + nacl).
INSERT INTO empresa (id) VALUES (1);
INSERT INTO parametro (id, descripcion, estado, imagen, id_empresa) VALUES
  (1, 'ICONO1-SEGURIDAD', 'V', X'89504E470D0A1A0A0000000D4948445200000001000000010802000000907753DE0000000C49444154789C6360885A0000015800FB2A43572E0000000049454E44AE426082', 1),
  (2, 'ICONO3-SEGURIDAD', 'V', X'89504E470D0A1A0A0000000D4948445200000001000000010802000000907753DE0000000C49444154789C63382127070002B6010534A675AA0000000049454E44AE426082', 1);
INSERT INTO aplicacion (id, alias, access_policy, pwd_policy, enabled) VALUES (1, 'seguridad', 0, 0, TRUE);
INSERT INTO rol (id, nombre_rol, id_aplicacion) VALUES (1, 'ADMINISTRADOR', 1);
INSERT INTO usuario (id, login, password, nacl, nombre, apellido, activo, pwd_policy, force_new_pwd, id_empresa)
  VALUES (1, 'JPEREZ', MD5('secreton4cl'), 'n4cl', 'Juan', 'Perez', TRUE, 0, FALSE, 1);
INSERT INTO usuario_rol (id_usuario, id_rol) VALUES (1, 1);
INSERT INTO password_log (id, ultimo_cambio, hash_code, id_usuario) VALUES (1, NOW(), MD5('secreton4cl'), 1);
INSERT INTO servicio (id, posicion, descripcion, path, id_aplicacion) VALUES (1, 1, 'Usuarios', '/usuarios', 1);
INSERT INTO servicio_rol (id_rol, id_servicio) VALUES (1, 1);
INSERT INTO menu (id, titulo) VALUES (1, 'Administracion');
INSERT INTO menu_rol (id_menu, id_rol) VALUES (1, 1);
INSERT INTO menu_item (id, id_menu, id_servicio) VALUES (1, 1, 1);
INSERT INTO panel (id, icon_path, id_servicio, id_aplicacion) VALUES (1, 'icon-user', 1, 1);
