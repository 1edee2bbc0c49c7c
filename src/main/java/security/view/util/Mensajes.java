/*
 * Named message slots, each holding an on/off flag and a text, all starting inactive with a
 * placeholder text.
 */
package security.view.util;

public enum Mensajes{
	_CAPTCHA(false, "No hay Mensaje"),
	_MSG(false, "No hay Mensaje"),
	_MSGCAPTCHA(false, "No hay Mensaje"),
	MSGLOGIN(false, "No hay Mensaje"),
	_MSGERROR(false, "No hay Mensaje"),
	_MSGALERT(false, "No hay Mensaje");	
	
	private boolean activo 	= false;
	private String msg 		= ""; 
	
	Mensajes(boolean activo, String msg){
		this.setMsg(msg);
		this.setActivo(activo);
	}
	
	Mensajes(){
		this.activo=false;
		this.msg="";		
	}
	
	/**
	 * Enum constants are single shared instances, so this changes the slot for all code using it
	 * until it is set again.
	 */
	public void setMensajes(boolean activo, String msg){
		this.setMsg(msg);
		this.setActivo(activo);
	}
	
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public boolean isActivo() {
		return activo;
	}	
	
	public void setActivo(boolean activo) {
		this.activo = activo;
	}	
	
}
