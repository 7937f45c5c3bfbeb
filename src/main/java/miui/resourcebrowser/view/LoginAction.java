package miui.resourcebrowser.view;

import miui.resourcebrowser.controller.online.LoginCallback;

/**
 * Once the user is signed in, checks with the store whether the resource is bought.
 */
class LoginAction implements LoginCallback {
    final ResourceOperationHandler owner;

    LoginAction(ResourceOperationHandler handler) {
        owner = handler;
    }

    @Override
    public void onLoggedIn() {
        new LoadDataTask(owner).execute();
    }
}
