-- Stand-in: PostgreSQL tables in place of the production Oracle source database, with only the
-- columns that the shipped queries (ObtenerDatosClienteLDI.properties) read.
CREATE TABLE IF NOT EXISTS ldi_venta (
	rut          VARCHAR(12),
	nombre_calle VARCHAR(60),
	ciudad       VARCHAR(40),
	comuna       VARCHAR(40),
	fecha_venta  DATE
);

CREATE TABLE IF NOT EXISTS ldi_baja (
	rut        VARCHAR(12),
	fecha_baja DATE
);
