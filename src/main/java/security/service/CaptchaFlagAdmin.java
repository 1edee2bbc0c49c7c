/*
 * Marker type for the flag store that records usernames needing a captcha.
 */
package security.service;

import framework.service.FlagAdmin;

public interface CaptchaFlagAdmin extends FlagAdmin {


}
