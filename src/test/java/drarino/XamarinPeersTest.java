/*
 * Checks that the Java peer classes forward each callback to the handler that the stubbed
 * mono.android.Runtime holds for their managed type name. handle registers, for each name, a
 * handler that records the type, the peer, the n_-prefixed method name and the arguments. Each
 * test then compares the recorded calls, in order, with the expected list.
 */
package drarino;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import mono.android.Runtime;
import mono.android.TypeManager;
import mono.com.lanvotro.instrument.CriticalErrorListenerImplementor;
import mono.com.lanvotro.instrument.EventListenerImplementor;
import mono.com.lanvotro.instrument.LanvoTroAsyncListenerImplementor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XamarinPeersTest {
	/**
	 * Managed type names are built as "Namespace.Type, Assembly": lanvotro("EventListener") gives
	 * "Com.Lanvotro.Instrument.IEventListenerImplementor, QMBindingAndroid".
	 */
	private static final String EVENT = lanvotro("EventListener"), ERROR = lanvotro("CriticalErrorListener"), ASYNC = lanvotro("LanvoTroAsyncListener");
	private static final String MASTER = txu("MasterPageRenderer"), PICKER = txu("MonthAndYearPickerRenderer"),
			OK = txu("MonthAndYearPickerOkListener"), SELECTED = txu("OnItemClickListenerSelectedBackground");

	private final Context context = RuntimeEnvironment.getApplication();
	private final List<List<Object>> calls = new ArrayList<>();

	private static String lanvotro(String name) { return "Com.Lanvotro.Instrument.I" + name + "Implementor, QMBindingAndroid"; }

	private static String txu(String name) { return "TXU.Mobile.Droid.Renderers." + name + ", TXU.Mobile.Android"; }

	private void handle(String... types) {
		for (String type : types) Runtime.setHandler(type, (peer, method, args) -> calls.add(call(type, peer, method, args)));
	}

	private static List<Object> call(String type, Object peer, String method, Object... args) {
		// The arguments are wrapped in a List so that equality compares elements; two Object[]
		// arrays are only equal when they are the same array.
		return Arrays.asList(type, peer, method, Arrays.asList(args));
	}

	@Test
	public void implementorsReachTheirManagedHandlers() {
		handle(EVENT, ERROR, ASYNC);
		var e = new EventListenerImplementor();
		var c = new CriticalErrorListenerImplementor();
		var a = new LanvoTroAsyncListenerImplementor();
		Object event = new Object();
		e.onEvent(event); e.onEvent(null);
		c.onError("boom"); c.onError(null);
		a.onResult(42); a.onResult(null);
		// The cast (Object) null makes a one-element argument list holding null, rather than
		// passing a null array.
		assertEquals(List.of(call(EVENT, e, "n_onEvent", event), call(EVENT, e, "n_onEvent", (Object) null),
				call(ERROR, c, "n_onError", "boom"), call(ERROR, c, "n_onError", (Object) null),
				call(ASYNC, a, "n_onResult", 42), call(ASYNC, a, "n_onResult", (Object) null)), calls);
	}

	@Test
	public void masterPageAddViewReachesItsHandler() {
		handle(MASTER);
		var r = new MasterPageRenderer(context);
		var view = new View(context);
		r.addView(view);
		assertEquals(List.of(call(MASTER, r, "n_addView", view)), calls);
	}

	@Test
	public void monthAndYearPickerActivatesAndOkListenerReachesItsHandler() {
		handle(OK);
		// No handler is set for PICKER; constructing the renderer only has to map it to that
		// managed type name.
		assertEquals(PICKER, TypeManager.managedTypeOf(new MonthAndYearPickerRenderer(context)));
		var ok = new MonthAndYearPickerOkListener();
		var dialog = new android.app.Dialog(context);
		ok.onClick(dialog, -1);
		assertEquals(List.of(call(OK, ok, "n_onClick", dialog, -1)), calls);
	}

	@Test
	public void selectedBackgroundReachesItsHandlerThroughDecorator() {
		handle(SELECTED);
		var l = new OnItemClickListenerSelectedBackground();
		var parent = new ListView(context);
		var view = new View(context);
		l.onItemClick(parent, view, 3, 1L << 40);
		// 1L << 40 does not fit in an int, so a value truncated on the way to the handler would
		// fail the comparison.
		assertEquals(List.of(call(SELECTED, l, "n_onItemClick", parent, view, 3, 1L << 40)), calls);
	}
}
