/*
 * Stand-in for Firebase Messaging, whose token call needs Google's servers. It makes one random
 * token, keeps it for the life of the process and hands it out through a play-services Task.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

	private static FirebaseMessaging instance;
	private final String token = UUID.randomUUID().toString().replace("-", "");

	public static synchronized FirebaseMessaging getInstance() {
		if (instance == null) {
			instance = new FirebaseMessaging();
		}
		return instance;
	}

	public Task<String> getToken() {
		// Already completed here; in Firebase the task completes after contacting the servers.
		return Tasks.forResult(token);
	}
}
