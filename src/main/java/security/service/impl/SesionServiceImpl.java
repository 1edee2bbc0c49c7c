package security.service.impl;

import java.util.Calendar;
import java.util.List;

import security.dao.SesionDao;
import security.dao.domain.Sesion;
import security.dao.exception.InfraestructureException;
import security.dao.impl.SesionDaoHibernateImpl;
import security.service.SesionService;
import security.service.util.FechaHoraUtil;

/**
 * Service over SesionDao. build() shares one instance, created on first use. Separately
 * constructed instances each get their own DAO.
 */
public class SesionServiceImpl implements SesionService {
    private static SesionService sesionService = null;
    private SesionDao sesionDao;

    public static final SesionService build() {
        if (sesionService == null) {
            sesionService = new SesionServiceImpl();
        }
        return sesionService;
    }

    public SesionServiceImpl() {
        sesionDao = SesionDaoHibernateImpl.build();
    }

    public SesionDao getSesionDao() {
        return sesionDao;
    }

    public void setSesionDao(SesionDao sesionDao) {
        this.sesionDao = sesionDao;
    }

    /**
     * Guarda un nuevo registro de Sesion
     *
     * @param sesion
     * @return Long
     * @throws InfraestructureException
     */
    public Long guardarSesion(Sesion sesion) throws InfraestructureException {
        // The id is fetched from the DAO first and overwrites any caller-set id. If that call
        // throws, nothing is saved.
        sesion.setId(getSesionDao().getIdSesion());
        // One Calendar for both fields keeps the login date and time on the same instant.
        Calendar calendar = Calendar.getInstance();
        sesion.setFechaLogin(FechaHoraUtil.getDate(calendar));
        sesion.setHoraLogin(FechaHoraUtil.getTime(calendar));
        return getSesionDao().guardarSesion(sesion);
    }

    public void modificarSesion(Sesion sesion) throws InfraestructureException {
        // Update restamps fechaLogin and horaLogin, so the original login moment is lost.
        Calendar calendar = Calendar.getInstance();
        sesion.setFechaLogin(FechaHoraUtil.getDate(calendar));
        sesion.setHoraLogin(FechaHoraUtil.getTime(calendar));
        getSesionDao().modificarSesion(sesion);
    }

    /**
     * Elimina un nuevo objeto de Sesion.
     *
     * @param sesion
     * @throws InfraestructureException
     */
    public void eliminarSesion(Sesion sesion) throws InfraestructureException {
        getSesionDao().eliminarSesion(sesion);
    }

    /**
     * Obtiene un objeto de Sesion por su id.
     *
     * @param idSesion
     * @return Sesion
     * @throws InfraestructureException
     */
    public Sesion getSesion(Long idSesion) throws InfraestructureException {
        return getSesionDao().getSesion(idSesion);
    }

    /**
     * Passes the login and the company id to the DAO unchanged.
     */
    @Override
    public List<Sesion> getListaSesionesUsuario(String usuario, Long idEmpresa) throws InfraestructureException {
        return getSesionDao().getListaSesionesUsuario(usuario, idEmpresa);
    }
}
