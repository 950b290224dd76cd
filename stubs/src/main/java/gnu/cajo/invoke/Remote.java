/* Stand-in for cajo's gnu.cajo.invoke.Remote (not served by Maven Central): reaches an object that another
 * JVM exports on this machine, over java.rmi. The exporting side calls bind; the other side looks the
 * object up with getItem("//localhost:<port>/<name>") and calls its methods by name with invoke. */
package gnu.cajo.invoke;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

public final class Remote {
	private static final java.util.List<Exported> EXPORTED = new java.util.ArrayList<Exported>();

	/** What a bound object looks like from another JVM. */
	public interface Invoker extends java.rmi.Remote {
		Object invoke(String method, Object args) throws Exception;
	}

	private static class Exported implements Invoker {
		private final Object _item;

		Exported(Object item) {
			_item = item;
		}

		public Object invoke(String method, Object args) throws Exception {
			return Remote.invoke(_item, method, args);
		}
	}

	private Remote() {
	}

	/** Looks up an object bound under an RMI URL such as //localhost:20080/jumpWeaver. */
	public static Object getItem(String url) throws Exception {
		Thread t = Thread.currentThread();
		ClassLoader old = t.getContextClassLoader();
		t.setContextClassLoader(Remote.class.getClassLoader());
		try {
			return Naming.lookup(url);
		} finally {
			t.setContextClassLoader(old);
		}
	}

	/**
	 * Calls the named public method of the item: a looked-up remote item in its own JVM, any other
	 * object here. An Object[] gives the arguments, null none, anything else the one argument.
	 */
	public static Object invoke(Object item, String method, Object args) throws Exception {
		if (item instanceof Invoker) {
			Thread t = Thread.currentThread();
			ClassLoader old = t.getContextClassLoader();
			t.setContextClassLoader(Remote.class.getClassLoader());
			try {
				return ((Invoker) item).invoke(method, args);
			} finally {
				t.setContextClassLoader(old);
			}
		}
		Object[] a = args == null ? new Object[0] : args instanceof Object[] ? (Object[]) args : new Object[] { args };
		for (Method m : item.getClass().getMethods()) {
			if (m.getName().equals(method) && fits(m.getParameterTypes(), a)) {
				try {
					return m.invoke(item, a);
				} catch (InvocationTargetException e) {
					Throwable c = e.getCause();
					throw c instanceof Exception ? (Exception) c : e;
				}
			}
		}
		throw new NoSuchMethodException(item.getClass().getName() + "." + method);
	}

	private static boolean fits(Class<?>[] types, Object[] args) {
		if (types.length != args.length) return false;
		for (int i = 0; i < types.length; i++) {
			Class<?> t = types[i];
			if (args[i] == null) {
				if (t.isPrimitive()) return false;
				continue;
			}
			if (t.isPrimitive()) t = java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(t, 1), 0).getClass();
			if (!t.isInstance(args[i])) return false;
		}
		return true;
	}

	/** Exports the item under the name in an RMI registry on the port of this machine, made if missing. */
	public static void bind(Object item, int port, String name) throws RemoteException {
		// the registry reads the bound stubs with the loader current when it was made: this one (OSGi)
		Thread t = Thread.currentThread();
		ClassLoader old = t.getContextClassLoader();
		t.setContextClassLoader(Remote.class.getClassLoader());
		try {
			Registry registry;
			try {
				registry = LocateRegistry.createRegistry(port);
			} catch (RemoteException e) {
				registry = LocateRegistry.getRegistry(port);
			}
			Exported exported = new Exported(item);
			EXPORTED.add(exported); // a bound object is only weakly held by RMI
			registry.rebind(name, UnicastRemoteObject.exportObject(exported, 0));
		} finally {
			t.setContextClassLoader(old);
		}
	}
}
