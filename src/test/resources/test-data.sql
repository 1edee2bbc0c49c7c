-- Small data for the tests (database seguridad_test). Passwords are MD5(password + nacl).
INSERT INTO empresa (id) VALUES (1), (2);
INSERT INTO usuario (id, login, password, nacl, nombre, apellido, activo, pwd_policy, force_new_pwd, id_empresa) VALUES
  (1, 'JUAN', MD5('clavesal1'), 'sal1', 'Juan Carlos', 'Perez', TRUE, 0, FALSE, 1),
  (2, 'ANA', MD5('clavesal2'), 'sal2', 'Ana', 'Diaz', TRUE, 0, FALSE, 1),
  (3, 'PEDRO', MD5('clavesal3'), 'sal3', 'Pedro', 'Gil', TRUE, 30, TRUE, 2);
INSERT INTO empresa_hash (id_empresa, login, hash) VALUES (1, 'JUAN', 'h-juan');
INSERT INTO parametro (id, descripcion, estado, imagen, id_empresa) VALUES
  (1, 'ICONO1-SEGURIDAD', 'V', X'89504E47', 1),
  (2, 'ICONO3-SEGURIDAD', 'V', X'89504E48', 1),
  (3, 'VIEJO', 'X', NULL, 1);
INSERT INTO aplicacion (id, alias, access_policy, pwd_policy, enabled) VALUES
  (1, 'seguridad', 0, 0, TRUE),
  (2, 'intranet', -1, 0, TRUE);
INSERT INTO rol (id, nombre_rol, id_aplicacion) VALUES (1, 'ADMINISTRADOR', 1), (2, 'CONSULTA', 2), (3, 'OPERADOR', 1);
INSERT INTO usuario_rol (id_usuario, id_rol) VALUES (1, 1), (1, 2), (3, 3);
INSERT INTO servicio (id, posicion, descripcion, path, id_aplicacion) VALUES
  (1, 10, 'Usuarios', ' /usuarios ', 1),
  (2, 20, 'Reportes', '/reportes', 1);
INSERT INTO servicio_rol (id_rol, id_servicio) VALUES (1, 1), (3, 2);
INSERT INTO menu (id, titulo) VALUES (1, 'Administracion');
INSERT INTO menu_rol (id_menu, id_rol) VALUES (1, 1);
INSERT INTO menu_item (id, id_menu, id_servicio) VALUES (1, 1, 1);
INSERT INTO panel (id, icon_path, id_servicio, id_aplicacion) VALUES (1, 'icon-user', 1, 1);
INSERT INTO password_log (id, ultimo_cambio, hash_code, id_usuario) VALUES
  (1, '2026-01-01 10:00:00', 'viejo', 1),
  (2, '2026-06-01 10:00:00', 'nuevo', 1);
INSERT INTO sesion (id, cookie_sesion, fecha_login, hora_login, direccion_remota, alias_contexto, usuario, id_usuario) VALUES
  (1, 'cookie-1', '2026-06-01', '10:00:00', '127.0.0.1', 'seguridad', 'JUAN', 1);
