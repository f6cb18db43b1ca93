package com.velronia.sradef.actions;

import com.velronia.sradef.auth.AbstractPage;

/**
 * A page that answers in execute() or checkAccess(), after checking the requested path,
 * with the not-found and unauthorized answers of {@link com.velronia.sradef.auth.BaseHandler}.
 */
public abstract class PathCheckAction extends AbstractPage {
}
