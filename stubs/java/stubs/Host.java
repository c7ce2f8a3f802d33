package stubs;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Host part: plays Android's activity manager for the app under Robolectric. It starts the
 * manifest's launcher activity, runs the main looper, opens each activity the app starts (a
 * floating one only pauses the activity below it), hands a finished activity's result to the one
 * below it, and closes finished activities.
 */
public class Host implements AutoCloseable {
	/** Open activities, the top last. */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final Map<ActivityController<? extends Activity>, Integer> requestCodes = new HashMap<>();
	private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();

	public static Host launch() {
		Host host = new Host();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		host.open(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg), -1);
		return host;
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top() {
		return (T) stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> ActivityController<T> topController() {
		return (ActivityController<T>) stack.get(stack.size() - 1);
	}

	/** Runs the main looper over the given time of its clock, then settles the activities. */
	public void run(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
		settle();
	}

	/** Runs the main looper in steps of real time until the top activity is of the given class. */
	public <T extends Activity> T waitFor(Class<T> activity, Duration timeout) throws InterruptedException {
		waitUntil(() -> activity.isInstance(top()), timeout);
		return top();
	}

	/** Runs the main looper in steps of real time until the condition holds or the time is up. */
	public boolean waitUntil(BooleanSupplier condition, Duration timeout) throws InterruptedException {
		long end = System.currentTimeMillis() + timeout.toMillis();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
			run(Duration.ofMillis(20));
		}
		return true;
	}

	/** Closes every open activity, the top first, as when the app's task is removed. */
	@Override
	public void close() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			stack.remove(i).close();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens started activities and closes finished ones until nothing changes. */
	public void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		for (boolean changed = true; changed;) {
			changed = false;
			IntentForResult started = shadowOf((Activity) top()).getNextStartedActivityForResult();
			if (started != null) {
				open(started.intent, started.requestCode);
				changed = true;
			}
			for (int i = stack.size() - 1; i >= 0 && !changed; i--) {
				ActivityController<? extends Activity> finished = stack.get(i);
				if (finished.get().isFinishing()) {
					stack.remove(i);
					if (i > 0 && i == stack.size()) {
						ActivityController<? extends Activity> below = stack.get(i - 1);
						finished.pause();
						if (requestCodes.get(finished) >= 0) {
							shadowOf(below.get()).receiveResult(finished.getIntent(),
									shadowOf(finished.get()).getResultCode(), shadowOf(finished.get()).getResultIntent());
						}
						if (stopped.remove(below)) {
							below.restart();
						}
						below.resume();
					}
					finished.close();
					changed = true;
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void open(Intent intent, int requestCode) {
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null) {
			below.pause();
		}
		ActivityController<? extends Activity> opened;
		try {
			opened = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		stack.add(opened);
		requestCodes.put(opened, requestCode);
		opened.setup();
		if (below != null && !opened.get().getWindow().isFloating()) {
			below.stop();
			stopped.add(below);
		}
	}
}
