package example;

import framework.captcha.Captcha;
import framework.crypto.GeneralCrypto;
import framework.security.Account;
import framework.security.AuthException;
import framework.security.LoginEntity;

import java.io.IOException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

import security.service.AuthServiceDefault;
import security.service.AuthServiceImpl;
import security.service.LoginServiceDefault;
import security.vo.LoginInfo;

@RestController
public class ExampleController {

    private final LoginServiceDefault loginService;
    private final AuthServiceDefault authService;
    private final AuthServiceImpl springAuthService;
    private final ExampleAccounts accounts;
    private final Captcha captcha;
    private final GeneralCrypto generalCrypto;

    public ExampleController(LoginServiceDefault loginService, AuthServiceDefault authService, AuthServiceImpl springAuthService,
                             ExampleAccounts accounts, Captcha captcha, GeneralCrypto generalCrypto) {
        this.loginService = loginService;
        this.authService = authService;
        this.springAuthService = springAuthService;
        this.accounts = accounts;
        this.captcha = captcha;
        this.generalCrypto = generalCrypto;
    }

    @PostMapping("/api/login")
    public LoginInfo login(LoginEntity loginEntity) {
        return loginService.login(loginEntity);
    }

    @PostMapping("/api/logout")
    public Map<String, Object> logout() {
        // The id is read before logout so the response can still name the account whose session
        // ended.
        Long id = authService.getAccountId();
        loginService.logout();
        return Map.of("logout", id);
    }

    /** A new captcha: the code that an image would show. */
    @GetMapping("/api/public/captcha")
    public Map<String, String> newCaptcha() {
        // A fresh random UUID keys each generated code, so each call starts a separate captcha.
        String id = UUID.randomUUID().toString();
        return Map.of("captchaId", id, "captcha", captcha.generate(id));
    }

    /** The public key, in PEM, with which a client encrypts its password for passwordCipher=gc. */
    @GetMapping(value = "/api/public/key", produces = "text/plain")
    public String publicKey() {
        // Builds PEM by hand. The encoded key goes in Base64, broken every 64 characters with '\n'
        // only, between the BEGIN and END lines. The MIME encoder adds no break after its last
        // line, hence the explicit "\n" before the END line.
        return "-----BEGIN PUBLIC KEY-----\n" + Base64.getMimeEncoder(64, new byte[] { '\n' })
                .encodeToString(generalCrypto.getPublicKey().getEncoded()) + "\n-----END PUBLIC KEY-----\n";
    }

    @GetMapping("/api/public/hello")
    public Map<String, Object> hello() {
        // Reachable without login; the flag reports whether the current request carries an
        // account.
        return Map.of("hello", "anonymous", "authenticated", authService.isAuthenticated());
    }

    /** The current account as the module's servlet filter reports it. */
    @GetMapping({ "/api/me", "/api/admin/report" })
    public Map<String, Object> me() {
        Account account = accounts.loadUserById(authService.getAccountId());
        // LinkedHashMap keeps the JSON keys in insertion order. It also accepts null values, which
        // Map.of would reject.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", account.getId());
        map.put("username", account.getUsername());
        map.put("sid", authService.getSid());
        map.put("superAdmin", authService.isSupperAdmin());
        map.put("permissions", accounts.loadPermissions(account.getId()));
        return map;
    }

    /** The current account as Spring Security reports it, through AuthServiceImpl. */
    @GetMapping("/ss/me")
    public void springMe(HttpServletResponse response) throws IOException {
        writeAccount(response, springAuthService);
    }

    /**
     * Shared with the form-login success handler, so /ss/login and /ss/me answer with the same
     * four fields: id, username, admin (ADMIN permission) and superAdmin.
     */
    static void writeAccount(HttpServletResponse response, AuthServiceImpl authService) throws IOException {
        Account account = authService.getAccount();
        ExampleApplication.write(response, 200, "{\"id\":" + account.getId() + ",\"username\":\"" + account.getUsername()
                + "\",\"admin\":" + authService.hasPermission("ADMIN") + ",\"superAdmin\":" + authService.isSupperAdmin() + "}");
    }

    @ExceptionHandler(AuthException.class)
    public ResponseEntity<Map<String, Object>> refused(AuthException exception) {
        return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body(Map.of("code", exception.getCode(), "message", exception.getMessage()));
    }
}
