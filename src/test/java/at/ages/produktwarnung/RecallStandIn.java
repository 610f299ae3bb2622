package at.ages.produktwarnung;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;

import recall.RecallServer;

/** Starts the recall stand-in on the port that recall.server names, on a copy of its sample data. */
class RecallStandIn extends ExternalResource {

	Path data;
	RecallServer server;

	@Override
	protected void before() throws IOException {
		data = Files.createTempDirectory("recall");
		Path sample = Paths.get("stubs/recall/data");
		try (Stream<Path> files = Files.walk(sample)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, data.resolve(sample.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		server = new RecallServer(URI.create(Config.BASE_SERVER).getPort(), data);
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** The _id of each row, in order; closes the cursor. */
	static List<Long> uids(Cursor cursor) {
		List<Long> uids = new ArrayList<>();
		for (boolean row = cursor.moveToFirst(); row; row = cursor.moveToNext()) {
			uids.add(cursor.getLong(0));
		}
		cursor.close();
		return uids;
	}

	/** Waits until the view shows a sample image (32 pixels wide; the placeholder has 64). */
	static boolean awaitServedImage(ImageView image) throws InterruptedException {
		return await(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 32);
	}

	/** Idles the main looper until the condition holds, for at most about 10 seconds. */
	static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return condition.getAsBoolean();
	}
}
