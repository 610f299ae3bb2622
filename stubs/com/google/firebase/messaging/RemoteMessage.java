/*
 * Stand-in for Firebase's RemoteMessage, built from the extras of the intent that delivers it.
 * A message carries a notification when its extras hold a title or a body.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {

	private final Notification notification;

	public RemoteMessage(Bundle extras) {
		String title = extras == null ? null : extras.getString("title");
		String body = extras == null ? null : extras.getString("body");
		// Reads plain title and body extras, not the notification keys that Firebase itself reads.
		notification = (title == null && body == null) ? null : new Notification(title, body);
	}

	public Notification getNotification() {
		return notification;
	}

	public static class Notification {
		private final String title;
		private final String body;

		Notification(String title, String body) {
			this.title = title;
			this.body = body;
		}

		public String getTitle() {
			return title;
		}

		public String getBody() {
			return body;
		}
	}
}
