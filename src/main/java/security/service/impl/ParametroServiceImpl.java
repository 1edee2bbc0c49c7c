/*
 * Reads Parametro records only: each method forwards to a ParametroDao, with no timestamping and
 * no id assignment. build() lazily keeps one shared instance. Its constructor installs the
 * Hibernate DAO through setParametroDao, the same setter that can swap it later.
 */
package security.service.impl;

import java.util.List;

import security.dao.ParametroDao;
import security.dao.domain.Parametro;
import security.dao.exception.InfraestructureException;
import security.dao.impl.ParametroDaoHibernateImpl;
import security.service.ParametroService;

public class ParametroServiceImpl implements ParametroService {
  private static ParametroService parametroService = null;
  private ParametroDao parametroDao;

  public ParametroServiceImpl() {
    // Goes through the setter instead of assigning the field, so construction and later
    // replacement take the same path.
    setParametroDao(ParametroDaoHibernateImpl.build());
  }

  public static final ParametroService build() {
    if (parametroService == null) {
      parametroService = new ParametroServiceImpl();
    }
    return parametroService;
  }

  public ParametroDao getParametroDao() {
    return parametroDao;
  }

  public void setParametroDao(ParametroDao parametroDao) {
    this.parametroDao = parametroDao;
  }

  /**
   * Recupera un objeto de Parametro por id
   *
   * @param idParametro
   * @return Parametro
   * @throws InfraestructureException
   */
  public Parametro getParametro(Long idParametro) throws InfraestructureException {
    return getParametroDao().getParametro(idParametro);
  }

  /**
   * Recupera todos los objetos de Parametro.
   *
   * @return List<Parametro>
   * @throws InfraestructureException
   */
  public List<Parametro> getListParametros() throws InfraestructureException {
    return getParametroDao().getListParametros();
  }

  @Override
  public Parametro getParametro(String descParametro) throws InfraestructureException {
    return getParametroDao().getParametro(descParametro);
  }

  @Override
  public Parametro getParametroXEmpresa(Long idEmpresa,String desc) throws InfraestructureException {
    // Passes the company id first and then the description string, in the order the DAO method
    // takes them.
    return getParametroDao().getParametroXEmpresa(idEmpresa,desc);
  }
}
