-- Tables of the web application (database seguridad). Hibernate does not create them.
DROP TABLE IF EXISTS sesion, login_log, login_fallido, audit_log, password_log, panel, menu_item,
    menu_rol, menu, servicio_rol, servicio, usuario_rol, rol, aplicacion, parametro, empresa_hash,
    usuario, empresa;

CREATE TABLE empresa (
    id BIGINT PRIMARY KEY
);

CREATE TABLE usuario (
    id BIGINT PRIMARY KEY,
    login VARCHAR(50) NOT NULL UNIQUE,
    password VARCHAR(64),
    nacl VARCHAR(64),
    nombre VARCHAR(100),
    apellido VARCHAR(100),
    activo BOOLEAN NOT NULL DEFAULT TRUE,
    pwd_policy INT,
    pwd_phrase VARCHAR(64),
    pwd_question VARCHAR(255),
    force_new_pwd BOOLEAN NOT NULL DEFAULT FALSE,
    id_empresa BIGINT
);

CREATE TABLE empresa_hash (
    id_empresa BIGINT NOT NULL,
    login VARCHAR(50) NOT NULL,
    hash VARCHAR(128) NOT NULL
);

CREATE TABLE parametro (
    id BIGINT PRIMARY KEY,
    descripcion VARCHAR(100),
    estado CHAR(1),
    imagen LONGBLOB,
    id_empresa BIGINT
);

CREATE TABLE aplicacion (
    id BIGINT PRIMARY KEY,
    alias VARCHAR(50) NOT NULL,
    access_policy INT,
    pwd_policy INT,
    enabled BOOLEAN NOT NULL DEFAULT TRUE
);

CREATE TABLE rol (
    id BIGINT PRIMARY KEY,
    nombre_rol VARCHAR(100),
    id_aplicacion BIGINT
);

CREATE TABLE usuario_rol (
    id_usuario BIGINT NOT NULL,
    id_rol BIGINT NOT NULL,
    PRIMARY KEY (id_usuario, id_rol)
);

CREATE TABLE servicio (
    id BIGINT PRIMARY KEY,
    posicion INT,
    descripcion VARCHAR(100),
    path VARCHAR(255),
    id_aplicacion BIGINT
);

CREATE TABLE servicio_rol (
    id_rol BIGINT NOT NULL,
    id_servicio BIGINT NOT NULL,
    PRIMARY KEY (id_rol, id_servicio)
);

CREATE TABLE menu (
    id BIGINT PRIMARY KEY,
    titulo VARCHAR(100)
);

CREATE TABLE menu_rol (
    id_menu BIGINT NOT NULL,
    id_rol BIGINT NOT NULL,
    PRIMARY KEY (id_menu, id_rol)
);

CREATE TABLE menu_item (
    id BIGINT PRIMARY KEY,
    id_menu BIGINT,
    id_servicio BIGINT
);

CREATE TABLE panel (
    id BIGINT PRIMARY KEY,
    icon_path VARCHAR(100),
    id_servicio BIGINT,
    id_aplicacion BIGINT
);

CREATE TABLE password_log (
    id BIGINT PRIMARY KEY,
    ultimo_cambio DATETIME,
    hash_code VARCHAR(64),
    id_usuario BIGINT
);

CREATE TABLE audit_log (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    fecha_operacion DATE,
    hora_operacion VARCHAR(8)
);

CREATE TABLE login_fallido (
    id BIGINT PRIMARY KEY,
    usuario VARCHAR(50),
    fecha_login DATE,
    hora_login VARCHAR(8)
);

CREATE TABLE login_log (
    id BIGINT PRIMARY KEY,
    contexto VARCHAR(50),
    direccion_remota VARCHAR(50),
    id_usuario BIGINT,
    fecha_login DATE,
    hora_login VARCHAR(8)
);

CREATE TABLE sesion (
    id BIGINT PRIMARY KEY,
    cookie_sesion VARCHAR(100),
    fecha_login DATE,
    hora_login VARCHAR(8),
    direccion_remota VARCHAR(50),
    alias_contexto VARCHAR(50),
    usuario VARCHAR(50),
    id_usuario BIGINT
);
