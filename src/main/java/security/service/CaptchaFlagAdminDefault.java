/*
 * Builds the captcha flag store on the cache named "Captcha", passing "CAPTCHA_FAIL" to the base
 * flag store.
 */
package security.service;

import framework.service.FlagAdminDefault;

import org.springframework.cache.CacheManager;

public class CaptchaFlagAdminDefault extends FlagAdminDefault implements CaptchaFlagAdmin{

    public CaptchaFlagAdminDefault(CacheManager cacheManager) {
        super(cacheManager.getCache("Captcha"),"CAPTCHA_FAIL");
    }

}
