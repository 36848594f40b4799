package fr.dralavo.caravane2014.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fr.dralavo.caravane2014.R;
import fr.dralavo.caravane2014.activity.PhotoSourceActivity;

/**
 * Rappel après un envoi échoué : l'alarme posée par PhotoSendActivity affiche une notification
 * qui ouvre PhotoSourceActivity.
 */
public class PhotoSheduledNotification extends BroadcastReceiver {

	private static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent sourceIntent = new Intent(context, PhotoSourceActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, sourceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText("Ta photo n'a pas été envoyée, essaie à nouveau !")
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, notification);
	}
}
