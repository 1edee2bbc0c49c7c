package security.dao.exception;

/**
 * A failure of the data layer, wrapping what Hibernate or the database threw.
 */
public class InfraestructureException extends Exception {

	private static final long serialVersionUID = 2916307617163427384L;

	public InfraestructureException(Throwable cause) {
		super(cause);
	}
}
