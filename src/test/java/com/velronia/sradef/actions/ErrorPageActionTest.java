package com.velronia.sradef.actions;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import com.velronia.sradef.auth.AbstractPage;
import com.velronia.sradef.auth.LoginGateHandler;
import com.velronia.sradef.auth.PageServlet;
import com.velronia.sradef.auth.RouteRegistry;

/**
 * A request for a route nobody registered should get ErrorPageAction; both ways to it (the first folder's page
 * servlet and route registry, the second folder's login gate and servlet registry) stop before it at system
 * properties read under hidden (empty) names.
 */
public class ErrorPageActionTest {

	private final List<String> forwards = new ArrayList<String>();
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	@SuppressWarnings("unchecked")
	private <T> T stub(Class<T> type, Object... answers) {
		return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			for (int i = 0; i < answers.length; i += 2) {
				if (method.getName().equals(answers[i])) {
					return answers[i + 1];
				}
			}
			switch (method.getName()) {
			case "setAttribute": attributes.put((String) args[0], args[1]); return null;
			case "getAttribute": return attributes.get(args[0]);
			default:
			}
			Class<?> r = method.getReturnType();
			if (r == boolean.class) return false;
			if (r == int.class || r == long.class) return r == int.class ? (Object) 0 : (Object) 0L;
			return null;
		});
	}

	private HttpServlet servlet() throws Exception {
		ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServletContext.class }, (proxy, method, args) -> {
					if (method.getName().equals("getRequestDispatcher")) {
						forwards.add((String) args[0]);
						return stub(RequestDispatcher.class);
					}
					return null;
				});
		HttpServlet servlet = new HttpServlet() {
			private static final long serialVersionUID = 1L;
		};
		servlet.init(stub(ServletConfig.class, "getServletContext", context));
		return servlet;
	}

	@Test
	public void pageServletStopsAtTheHiddenSettingsDirectoryName() throws Exception {
		HttpServletRequest request = stub(HttpServletRequest.class, "getRequestURI", "/no-such-page",
				"getRemoteAddr", "127.0.0.1");
		HttpServletResponse response = stub(HttpServletResponse.class);
		try {
			// the route registry loads the server settings, whose base folder is a system property of a hidden (empty) name
			AbstractPage page = RouteRegistry.getInstance().dispatch(new PageServlet(servlet()), "no-such-page", request, response);
			page.run();
			fail("the error page ran: " + forwards);
		} catch (IllegalArgumentException expected) {
			assertTrue(forwards.isEmpty());
		}
	}

	@Test
	public void loginGateStopsAtItsHiddenPropertyName() throws Exception {
		try {
			new LoginGateHandler(servlet());
			fail("the login gate started");
		} catch (ExceptionInInitializerError expected) {
			// BaseServlet reads System.getProperty of a hidden (empty) name
			assertTrue(expected.getCause() instanceof IllegalArgumentException);
		}
	}
}
