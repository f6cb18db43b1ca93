package com.velronia.sradef.auth;

import java.sql.Connection;

/**
 * A page as the first folder's PageServlet runs it: RouteRegistry makes it, gives it its flags,
 * servlet, request and response, PageServlet binds a database connection and calls run(). The
 * page does its work in process() (or processRequest(), handleRequest(), execute() or service(), whichever the
 * page overrides) and answers by forwarding through its servlet. It is the first folder's name
 * for BaseHandler, so a page can also serve the second folder's ServletRegistry.
 */
public abstract class AbstractPage extends BaseHandler {

	/** The attributes the error and message pages show */
	private static final String MESSAGE_ATTRIBUTE = "message";
	private static final String ERROR_ATTRIBUTE = "errorMsg";
	private static final String ERROR_PAGE = "/GenericError.jsp";

	/** The servlet that dispatched the page */
	protected PageServlet servlet;

	// ---------------------------------------------------------------- life cycle

	/** The access flags of the page's route */
	public void setFlags(int flags) {
		setPort(flags);
	}

	public int getFlags() {
		return getPort();
	}

	public void setServlet(PageServlet servlet) {
		this.servlet = servlet;
	}

	public void attach(PageServlet servlet) {
		setServlet(servlet);
	}

	public void bind(Connection connection) {
		setConnection(connection);
	}

	public Connection getPendingConnection() {
		return getConnection();
	}

	/**
	 * False if a request parameter holds markup the page must not take.
	 */
	public boolean isAllowed(boolean checkEmbeddedTags) {
		return validateParameters(checkEmbeddedTags);
	}

	public static boolean isSafeComment(String key, String value, boolean checkEmbeddedTags) {
		return isSafeValue(key, value, checkEmbeddedTags);
	}

	public void run() {
		checkAccess();
	}

	@Override
	public boolean checkAccess() {
		return process();
	}

	public boolean process() {
		return processRequest();
	}

	public boolean processRequest() {
		return handleRequest();
	}

	public boolean handleRequest() {
		return execute();
	}

	public boolean execute() {
		return service();
	}

	public boolean service() {
		return false;
	}

	// ---------------------------------------------------------------- answering

	/**
	 * Forwards to the page or JSP through the servlet that dispatched this page.
	 */
	@Override
	protected void forward(String path) {
		if (servlet == null) {
			super.forward(path);
			return;
		}
		servlet.forwardTo(path, request, response);
	}

	protected void forwardAfterLogout(String path) {
		forward(path);
	}

	/**
	 * Forwards to the page with the message.
	 */
	protected void forward(String path, String message) {
		request.setAttribute(MESSAGE_ATTRIBUTE, message);
		forward(path);
	}

	/**
	 * Shows the error page with the title and message.
	 */
	protected void showError(String title, String message) {
		request.setAttribute(MESSAGE_ATTRIBUTE, message);
		request.setAttribute(ERROR_ATTRIBUTE, title + ' ' + message);
		forward(ERROR_PAGE);
	}

	protected void showError() {
		forward(ERROR_PAGE);
	}

	protected void showServerError() {
		sendServerError();
	}

	protected void sendErrorResponse() {
		sendServerError();
	}

	/**
	 * Shows the page of the servlet that has the id, with the message.
	 */
	protected void showMessage(String pageId, String message) {
		request.setAttribute(MESSAGE_ATTRIBUTE, message);
		display(pageId);
	}

	protected void sendMessage(String pageId, String message) {
		showMessage(pageId, message);
	}

	/**
	 * Answers with the message text.
	 */
	protected void showMessage(String message) {
		setResponseText(message);
	}

	protected void sendMessage(String message) {
		sendText(message);
	}

	/**
	 * Shows the page of the servlet that has the id.
	 */
	protected void display(String pageId) {
		if (servlet == null) {
			forwardToView(pageId);
			return;
		}
		servlet.forwardWithAttribute(pageId, request, response);
	}

	protected void showPage(String pageId) {
		display(pageId);
	}

	protected void redirectToUrl(String url) {
		redirect(url);
	}

	protected String getBaseUrl() {
		return buildBaseUrl();
	}

	/** where to go when the page's work is done: the application's start page */
	protected String getRedirectTarget() {
		return buildBaseUrl();
	}

	protected String renderContent(Connection connection, String type, String page, boolean useDefaultTemplate) {
		return loadTemplate(connection, type, page, useDefaultTemplate);
	}

	// ---------------------------------------------------------------- writing

	protected void setResponseText(String text) {
		servlet.writeContent(text, request, response);
	}

	protected void sendText(String text) {
		servlet.writeText(text, request, response);
	}

	protected void write(String text) {
		servlet.writeResponse(text, request, response);
	}

	protected void writePlain(String text) {
		servlet.writeWithType(text, request, response, "text/plain");
	}

	protected void writeResponse(String text, String encoding) {
		response.setCharacterEncoding(encoding);
		servlet.writeResponse(text, request, response);
	}
}
