// Stands in for the Xamarin.Android runtime's mono.android.TypeManager (the runtime is a host program, not served here).
package mono.android;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class TypeManager {
	private static final Map<Object, String> types = Collections.synchronizedMap(new WeakHashMap<>());

	public static void Activate(String typeName, String signature, Object instance, Object[] args) { types.put(instance, typeName); }

	public static String managedTypeOf(Object instance) { return types.get(instance); }
}
