// Stands in for the Xamarin.Android runtime's mono.android.Runtime (the runtime is a host program, not served here).
package mono.android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Runtime {
	public interface Handler { void invoke(Object peer, String method, Object[] args); }

	private static final Map<String, Handler> handlers = new ConcurrentHashMap<>();

	static { System.loadLibrary("monodroid"); }

	public static void setHandler(String managedType, Handler handler) { handlers.put(managedType, handler); }

	/**
	 * In this stub, register parses each non-empty line as name:signature and binds it through the
	 * stub's own native bind, with object and array types collapsed to L in the shape. In the
	 * Xamarin.Android runtime, register is itself native.
	 */
	public static void register(String managedType, Class<?> type, String methods) {
		for (String line : methods.split("\n"))
			if (!line.isEmpty()) {
				String[] f = line.split(":");
				bind(type, f[0], f[1], f[1].replaceAll("\\[*L[^;]*;|\\[+.", "L"));
			}
	}

	/**
	 * Has no counterpart in Xamarin.Android. It passes the call to the Handler set for the peer's
	 * managed type, takes the method name from the calling frame, and throws IllegalStateException
	 * when no handler is set.
	 */
	static void dispatch(Object peer, Object[] args) {
		String method = StackWalker.getInstance().walk(s -> s.skip(1).findFirst()).get().getMethodName();
		String type = TypeManager.managedTypeOf(peer);
		Handler h = type == null ? null : handlers.get(type);
		if (h == null) throw new IllegalStateException("no handler for " + type + " (" + method + ")");
		h.invoke(peer, method, args);
	}

	private static native void bind(Class<?> type, String name, String sig, String shape);
}
