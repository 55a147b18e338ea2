// Stand-in (Play Games Services v2): answers the signed-in player.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    public Task<Player> getCurrentPlayer() {
        if (!GamesSignInClient.authenticated) return Tasks.forException(new IllegalStateException("Not signed in"));
        return Tasks.forResult(new Player());
    }
}
