// Stand-in (Play Games Services v2): the player of a fresh device is not signed in; signIn signs in
// the device's player, unless a test's own call sets nextSignIn to fail or cancel it.
package com.google.android.gms.games;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    public static final int SUCCEED = 0, FAIL = 1, CANCEL = 2;
    public static int nextSignIn = SUCCEED;
    public static boolean authenticated;

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(authenticated));
    }

    public Task<AuthenticationResult> signIn() {
        int outcome = nextSignIn;
        nextSignIn = SUCCEED;
        if (outcome == FAIL) return Tasks.forException(new IllegalStateException("Sign-in failed"));
        if (outcome == CANCEL) {
            CancellationTokenSource cancel = new CancellationTokenSource();
            Task<AuthenticationResult> task = new TaskCompletionSource<AuthenticationResult>(cancel.getToken()).getTask();
            cancel.cancel();
            return task;
        }
        authenticated = true;
        return Tasks.forResult(new AuthenticationResult(true));
    }
}
