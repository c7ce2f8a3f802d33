package stubs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here: starts the relay server and camera stand-ins,
 * launches the launcher activity, runs the main looper in real time, and prints each screen that
 * comes up, and each change of its visible texts. It runs for -Dapp.seconds (30 by default).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void run() throws Exception {
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("app.seconds", 30);
		try (RelayServer server = RelayServer.start(); Host host = Host.launch()) {
			String printed = "";
			while (System.currentTimeMillis() < end) {
				Activity top = host.top();
				List<View> views = new ArrayList<>();
				collect(top.getWindow().getDecorView(), views);
				StringBuilder screen = new StringBuilder("== " + top.getClass().getSimpleName() + " ==");
				for (View view : views) {
					if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
						screen.append("\n  ").append(view instanceof Button
								? "[" + ((TextView) view).getText() + (view.isEnabled() ? "]" : "] (off)")
								: ((TextView) view).getText());
					}
				}
				if (!screen.toString().equals(printed)) {
					System.out.println(printed = screen.toString());
				}
				Thread.sleep(20);
				host.run(Duration.ofMillis(20));
			}
		}
	}

	private static void collect(View view, List<View> views) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		views.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), views);
			}
		}
	}
}
