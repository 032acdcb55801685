// Stand-in for Firebase's FirebaseInstanceId (not served here): the token is made from the app and the sender ids.
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseInstanceId {
    private final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseInstanceId getInstance(FirebaseApp app) {
        return new FirebaseInstanceId(app);
    }

    // "<instance id>:<token>": the id from package and application id, the token also from sender ids and scope.
    public String getToken(String authorizedEntity, String scope) throws IOException {
        String instance = app.getApplicationContext().getPackageName() + "/" + app.getOptions().getApplicationId();
        return hash(instance) + ":" + hash(instance + "/" + authorizedEntity + "/" + scope);
    }

    private static String hash(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
