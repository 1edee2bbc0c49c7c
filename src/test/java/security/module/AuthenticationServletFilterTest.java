/*
 * Runs the authentication filter over mock requests, with configuration and accounts from the
 * Fixture. Each run binds the request to the request context, so SecurityAuthUtil reads the
 * identity the filter published, and the binding is removed after each test. Tokens come from the
 * context's generator and builder. The filter takes them from a Bearer header, a query parameter
 * or a cookie, or checks Basic credentials. It applies the first matching function permission and
 * answers 401, 405 or a configured redirect when it refuses, and sends expiry headers and a
 * renewed cookie token.
 */
package security.module;

import static org.junit.jupiter.api.Assertions.*;

import framework.security.FunctionPermission;
import framework.security.token.AuthTokenInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.context.request.RequestContextHolder;

import security.filters.AuthenticationServletFilter;
import security.filters.FunctionPermissionHandler;
import security.service.PathMatcher;
import security.service.SecurityContext;
import security.utils.SecurityAuthUtil;

class AuthenticationServletFilterTest {
	final Fixture fixture = new Fixture();

	@AfterEach
	void unbind() {
		// The binding sits in a thread-bound holder, and clearing it keeps one test's identity
		// from being read in the next.
		RequestContextHolder.resetRequestAttributes();
	}

	/**
	 * The third argument of newToken becomes the sid that SecurityAuthUtil reports.
	 */
	private String token(SecurityContext context, long id, int seconds) {
		return context.getTokenBuilder().encode(context.getTokenGenerator().newToken(id, seconds, 77));
	}

	private MockHttpServletResponse run(SecurityContext context, MockHttpServletRequest request, MockFilterChain chain) throws Exception {
		// Binding comes first, so the identity the filter publishes belongs to this request and
		// the assertions can read it.
		MockHttpServletResponse response = Fixture.bind(request);
		new AuthenticationServletFilter(context).doFilter(request, response, chain);
		return response;
	}

	@Test
	void bearerTokenPassesAndPublishesTheIdentity() throws Exception {
		fixture.accounts.functionPermissions.add(new FunctionPermission("/user/**", "ADMIN,USER", null));
		SecurityContext context = fixture.context();
		String token = token(context, 1, 3600);
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/user/perfil");
		request.setServletPath("/user/perfil");
		request.addHeader("Authorization", "Bearer " + token);
		MockFilterChain chain = new MockFilterChain();

		MockHttpServletResponse response = run(context, request, chain);

		assertEquals(200, response.getStatus());
		// The chain receives the very request object, not a wrapper.
		assertSame(request, chain.getRequest());
		assertEquals(1, SecurityAuthUtil.getAccountId());
		assertEquals(77, SecurityAuthUtil.getSid());
		assertEquals(token, SecurityAuthUtil.getToken());
	}

	@Test
	void refusesWith401Or405OrTheConfiguredRedirect() throws Exception {
		fixture.accounts.functionPermissions.add(new FunctionPermission("/admin/**", "ADMIN", null));
		SecurityContext context = fixture.context();
		String token = token(context, 1, 3600);

		MockHttpServletRequest noToken = new MockHttpServletRequest("GET", "/auth/x");
		noToken.setServletPath("/auth/x");
		// /auth/x has no function rule here, yet without a token the answer is 401.
		assertEquals(401, run(context, noToken, new MockFilterChain()).getStatus());

		MockHttpServletRequest noPermission = new MockHttpServletRequest("GET", "/admin/x");
		noPermission.setServletPath("/admin/x");
		noPermission.addHeader("Authorization", "Bearer " + token);
		assertEquals(405, run(context, noPermission, new MockFilterChain()).getStatus());

		MockHttpServletRequest noRule = new MockHttpServletRequest("GET", "/otra");
		noRule.setServletPath("/otra");
		// A path no rule covers is refused with 405 even without a token, unlike /auth/x.
		assertEquals(405, run(context, noRule, new MockFilterChain()).getStatus());

		// The context was built before these setters, yet the next runs redirect, so the redirect
		// settings are read when a request is refused.
		fixture.config.setRedirectOnNoAuth("/login");
		fixture.config.setRedirectOnNoPermission("/denied");
		assertEquals("/login", run(context, noToken, new MockFilterChain()).getRedirectedUrl());
		assertEquals("/denied", run(context, noPermission, new MockFilterChain()).getRedirectedUrl());

		MockHttpServletRequest anonymous = new MockHttpServletRequest("GET", "/public/a");
		anonymous.setServletPath("/public/a");
		MockFilterChain chain = new MockFilterChain();
		// /public/ passes without a token, and the published account id is then 0.
		assertEquals(200, run(context, anonymous, chain).getStatus());
		assertNotNull(chain.getRequest());
		assertEquals(0, SecurityAuthUtil.getAccountId());
	}

	@Test
	void readsTheTokenFromQueryCookieAndBasicCredentials() throws Exception {
		SecurityContext context = fixture.context();
		String token = token(context, 1, 3600);

		MockHttpServletRequest query = new MockHttpServletRequest("GET", "/auth/x");
		query.setServletPath("/auth/x");
		query.addParameter("token", token);
		run(context, query, new MockFilterChain());
		assertEquals(1, SecurityAuthUtil.getAccountId());

		MockHttpServletRequest cookie = new MockHttpServletRequest("GET", "/auth/x");
		cookie.setServletPath("/auth/x");
		cookie.setCookies(new Cookie("token", token));
		run(context, cookie, new MockFilterChain());
		assertEquals(1, SecurityAuthUtil.getAccountId());

		MockHttpServletRequest basic = new MockHttpServletRequest("GET", "/auth/x");
		basic.setServletPath("/auth/x");
		// Basic credentials are checked as login and password and give the same account 1 as the
		// tokens.
		basic.addHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString("ana:secreto".getBytes(StandardCharsets.UTF_8)));
		run(context, basic, new MockFilterChain());
		assertEquals(1, SecurityAuthUtil.getAccountId());

		MockHttpServletRequest badBasic = new MockHttpServletRequest("GET", "/auth/x");
		badBasic.setServletPath("/auth/x");
		badBasic.addHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString("ana:otra".getBytes(StandardCharsets.UTF_8)));
		assertEquals(401, run(context, badBasic, new MockFilterChain()).getStatus());
		// Only the failed Basic login reached the accounts' event list, and the successful one
		// above left no entry.
		assertEquals(Arrays.asList("fail ana"), fixture.accounts.events);
	}

	@Test
	void alteredExpiredOrForeignTokensCountAsNone() throws Exception {
		SecurityContext context = fixture.context();
		String good = token(context, 1, 3600);
		// Changes one character of the encoded token (A to B, anything else to A), which must
		// break its check.
		String altered = good.substring(0, 3) + (good.charAt(3) == 'A' ? 'B' : 'A') + good.substring(4);
		// Expired a second ago. The constructor takes account id, expiry, lifetime in seconds and
		// sid, as the renewal test reads them.
		String expired = context.getTokenBuilder().encode(new AuthTokenInfo(1, new Date(System.currentTimeMillis() - 1000), 60, 1));
		fixture.config.setTokenSecret("otro-secreto");
		// Signed by a new context under a different secret, then checked by the original one.
		String foreign = token(fixture.context(), 1, 3600);

		for (String token : new String[] { altered, expired, foreign }) {
			MockHttpServletRequest request = new MockHttpServletRequest("GET", "/auth/x");
			request.setServletPath("/auth/x");
			request.addHeader("Authorization", "Bearer " + token);
			// The token is the failure message, so a failing case shows which one it was.
			assertEquals(401, run(context, request, new MockFilterChain()).getStatus(), token);
		}
	}

	@Test
	void sendsReminderAndBalanceHeadersAndRenewsTheCookie() throws Exception {
		fixture.config.setTokenExpirationReminderSeconds(600);
		fixture.config.setTokenExpirationReminderHeader("X-Token-Expires");
		fixture.config.setTokenBalanceOutputHeader("X-Token-Balance");
		fixture.config.setCookieTokenRenew(60);
		SecurityContext context = fixture.context();
		// a token of 1000 s with 300 s left: reminded, and past the 60% renewal point
		String token = context.getTokenBuilder().encode(new AuthTokenInfo(1, new Date(System.currentTimeMillis() + 300000), 1000, 5));
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/auth/x");
		request.setServletPath("/auth/x");
		request.setCookies(new Cookie("token", token));

		MockHttpServletResponse response = run(context, request, new MockFilterChain());

		int reminder = Integer.parseInt(response.getHeader("X-Token-Expires"));
		// Remaining seconds at the request: a little under 300, after the time spent since the
		// token was made.
		assertTrue(reminder > 290 && reminder <= 300);
		// The balance header reports the same remaining time, within one second of rounding.
		assertTrue(Math.abs(reminder - Integer.parseInt(response.getHeader("X-Token-Balance"))) <= 1);
		String cookie = response.getHeader("Set-Cookie");
		assertTrue(cookie.startsWith("token="));
		// The cookie value runs from after "token=" (6 characters) to the first ";".
		String renewed = cookie.substring(6, cookie.indexOf(';'));
		AuthTokenInfo info = context.getTokenBuilder().decode(renewed);
		assertEquals(5, info.getSid());
		// Renewed for the full 1000 s lifetime from now, so more than 990 s ahead, with sid 5
		// kept.
		assertTrue(info.getExpireTime().getTime() > System.currentTimeMillis() + 990000);
	}

	@Test
	void pathMatcherTakesTheFirstRuleWhoseMethodFits() {
		// The matcher tries rules in list order and returns the first whose pattern and method
		// both fit. An empty or null method fits any.
		List<FunctionPermissionHandler> rules = new ArrayList<>();
		rules.add(new FunctionPermissionHandler(new FunctionPermission("/api/**", "WRITE", "POST")));
		rules.add(new FunctionPermissionHandler(new FunctionPermission("/api/items/*", "READ", "")));
		rules.add(new FunctionPermissionHandler(new FunctionPermission("/api/**", "ANY", null)));
		PathMatcher matcher = new PathMatcher(rules);

		// POST fits the first rule. GET skips it and takes the second, whose single "*" covers
		// "1". "/api/other/deep" needs "**", so only the third fits, and "/otra" fits none and
		// gives null.
		assertEquals("WRITE", matcher.match("POST", "/api/items/1").getFunctionPermission().getPermission());
		assertEquals("READ", matcher.match("GET", "/api/items/1").getFunctionPermission().getPermission());
		assertEquals("ANY", matcher.match("GET", "/api/other/deep").getFunctionPermission().getPermission());
		assertNull(matcher.match("GET", "/otra"));
	}
}
