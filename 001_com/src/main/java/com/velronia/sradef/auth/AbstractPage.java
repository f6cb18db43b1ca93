package com.velronia.sradef.auth;

/**
 * A page as the first folder's PageServlet runs it: RouteRegistry makes it, gives it its flags,
 * servlet, request and response, PageServlet binds a database connection and calls checkAccess(). The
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

	public void setServlet(PageServlet servlet) {
		this.servlet = servlet;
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

	/**
	 * Shows the error page with the title and message.
	 */
	protected void showError(String title, String message) {
		request.setAttribute(unnamed.L.m(""), title);
		request.setAttribute(MESSAGE_ATTRIBUTE, message);
		request.setAttribute(ERROR_ATTRIBUTE, unnamed.L.m("") + title + unnamed.L.m("") + message);
		forward(ERROR_PAGE);
	}

	protected void showError() {
		forward(ERROR_PAGE);
	}

	/**
	 * Shows the page of the servlet that has the id, with the message.
	 */
	protected void showMessage(String pageId, String message) {
		display(unnamed.L.m("") + pageId + unnamed.L.m("") + message);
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
		servlet.forwardContent(text, request, response);
	}

	protected void writeResponse(String text, String encoding) {
		response.setCharacterEncoding(encoding);
		servlet.writeResponse(text, request, response);
	}
}
