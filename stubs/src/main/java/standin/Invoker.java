/*
 * Stand-in for the flow runtime's part in calling invokables and static helpers from the command
 * line: Invoker CLASS[#METHOD] [--out FILE] [--ctx NAME=VALUE]... [ARG]...
 * An IInvokable (no #METHOD) is run with run(Object[], TransformContext), a Runnable (no #METHOD)
 * made with the constructor that takes the arguments and run, as the host starts it; otherwise the public
 * METHOD (default "process") with as many parameters as arguments is called, statically or on the
 * class's getInstance() (else a new instance). An argument is JSON when it starts with { or [ (an
 * object with a "$raw" field is a raw message whose other fields are its properties), the bytes of
 * a file as @PATH, int:N, long:N, bool:B, null, or a string; for a method it is converted to the
 * parameter's type (a JSON object to a Map, a JSON array to an array; a String parameter takes
 * JSON as its text and a file's bytes as UTF-8). The result is printed, a byte[] result is
 * written to the --out file (default CLASS.out). Calls separated by a lone "+"
 * run one after another in the same process, so they share its in-memory state; a call that fails
 * ends the process with status 1. Once the war has
 * been started in the process (standin.Launcher#start), calls run with its class loader as the
 * thread's context loader, as the host runs flows, so they see its java:comp/env.
 */
package standin;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.RawMessage;
import com.tplus.transform.runtime.StringInputSource;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.handler.IInvokable;

public final class Invoker {
	/** The result of a void method: nothing is printed. */
	static final Object NOTHING = new Object();

	/** The class loader of the war started last in this process (null before). */
	static volatile ClassLoader warLoader;

	private Invoker() {
	}

	public static void main(String[] argv) throws Throwable {
		int start = 0;
		for (int i = 0; i <= argv.length; i++) {
			if (i == argv.length || argv[i].equals("+")) {
				try {
					call(Arrays.copyOfRange(argv, start, i));
				} catch (Throwable e) {
					// the servers a call started would keep the process alive
					e.printStackTrace();
					System.exit(1);
				}
				start = i + 1;
			}
		}
	}

	static void call(String[] argv) throws Throwable {
		if (argv.length == 0) {
			System.err.println("usage: Invoker CLASS[#METHOD] [--out FILE] [--ctx NAME=VALUE]... [ARG]...");
			System.exit(2);
		}
		String target = argv[0];
		String out = null;
		TransformContext cxt = new TransformContextImpl();
		List<String> args = new ArrayList<>();
		for (int i = 1; i < argv.length; i++) {
			if (argv[i].equals("--out")) {
				out = argv[++i];
			} else if (argv[i].equals("--ctx")) {
				String[] kv = argv[++i].split("=", 2);
				cxt.setProperty(kv[0], kv[1]);
			} else {
				args.add(argv[i]);
			}
		}
		Object result;
		try {
			result = invoke(target, args.toArray(new String[0]), cxt);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
		String className = target.split("#")[0];
		print(result, out != null ? out : className.substring(className.lastIndexOf('.') + 1) + ".out");
	}

	public static Object invoke(String target, String[] args, TransformContext cxt) throws Exception {
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		if (warLoader != null) {
			thread.setContextClassLoader(warLoader);
		}
		try {
			return dispatch(target, args, cxt);
		} finally {
			thread.setContextClassLoader(loader);
		}
	}

	static Object dispatch(String target, String[] args, TransformContext cxt) throws Exception {
		String[] parts = target.split("#", 2);
		Class<?> type = Class.forName(parts[0]);
		if (parts.length == 1 && IInvokable.class.isAssignableFrom(type)) {
			Object[] values = new Object[args.length];
			for (int i = 0; i < args.length; i++) {
				values[i] = value(args[i]);
			}
			IInvokable invokable = (IInvokable) type.getDeclaredConstructor().newInstance();
			return invokable.run(values, cxt);
		}
		if (parts.length == 1 && Runnable.class.isAssignableFrom(type)) {
			for (Constructor<?> constructor : type.getConstructors()) {
				if (constructor.getParameterCount() == args.length) {
					((Runnable) constructor.newInstance(values(args, constructor.getParameterTypes()))).run();
					return NOTHING;
				}
			}
		}
		String name = parts.length == 2 ? parts[1] : "process";
		for (Method method : type.getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : instance(type),
						values(args, method.getParameterTypes()));
				return method.getReturnType() == void.class ? NOTHING : result;
			}
		}
		throw new NoSuchMethodException(type.getName() + "." + name + " with " + args.length + " arguments");
	}

	/** The arguments converted to the parameter types of a method or constructor. */
	static Object[] values(String[] args, Class<?>[] types) throws IOException {
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			values[i] = types[i] == String.class && (args[i].startsWith("{") || args[i].startsWith("["))
					? args[i] : convert(value(args[i]), types[i]);
		}
		return values;
	}

	/** The object an instance method is called on: the class's getInstance() if it has one, else a new one. */
	static Object instance(Class<?> type) throws ReflectiveOperationException {
		try {
			return type.getMethod("getInstance").invoke(null);
		} catch (NoSuchMethodException e) {
			return type.getDeclaredConstructor().newInstance();
		}
	}

	static Object value(String arg) throws IOException {
		if (arg.startsWith("{") || arg.startsWith("[")) {
			Object value = Json.parse(arg);
			if (value instanceof DataObject && ((DataObject) value).getFieldIndex("$raw") >= 0) {
				DataObject object = (DataObject) value;
				RawMessage raw = new StringInputSource(String.valueOf(object.getField("$raw")));
				for (int i = 0; i < object.getFieldCount(); i++) {
					if (!object.getFieldName(i).equals("$raw")) {
						raw.setProperty(object.getFieldName(i), object.getField(i));
					}
				}
				return raw;
			}
			return value;
		}
		if (arg.startsWith("@")) {
			return Files.readAllBytes(Paths.get(arg.substring(1)));
		}
		if (arg.startsWith("int:")) {
			return Integer.valueOf(arg.substring(4));
		}
		if (arg.startsWith("long:")) {
			return Long.valueOf(arg.substring(5));
		}
		if (arg.startsWith("bool:")) {
			return Boolean.valueOf(arg.substring(5));
		}
		return arg.equals("null") ? null : arg;
	}

	static Object convert(Object value, Class<?> type) {
		if (value instanceof DataObject && Map.class.isAssignableFrom(type)) {
			DataObject object = (DataObject) value;
			Map<Object, Object> map = type.isAssignableFrom(HashMap.class) ? new HashMap<>() : new Properties();
			for (int i = 0; i < object.getFieldCount(); i++) {
				map.put(object.getFieldName(i), object.getField(i));
			}
			return map;
		}
		if (value instanceof List && type.isArray()) {
			return ((List<?>) value).toArray((Object[]) Array.newInstance(type.getComponentType(), 0));
		}
		if (value instanceof byte[] && type == String.class) {
			return new String((byte[]) value, StandardCharsets.UTF_8);
		}
		if (value == null || !(value instanceof String)) {
			return value;
		}
		String s = (String) value;
		if (type == int.class || type == Integer.class) {
			return Integer.valueOf(s);
		}
		if (type == long.class || type == Long.class) {
			return Long.valueOf(s);
		}
		if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(s);
		}
		if (type == double.class || type == Double.class) {
			return Double.valueOf(s);
		}
		if (type == byte[].class) {
			return s.getBytes(StandardCharsets.UTF_8);
		}
		if (RawMessage.class.isAssignableFrom(type)) {
			return new StringInputSource(s);
		}
		return s;
	}

	static void print(Object result, String out) throws Exception {
		if (result == NOTHING) {
			return;
		}
		if (result instanceof byte[]) {
			Files.write(Paths.get(out), (byte[]) result);
			System.out.println("wrote " + ((byte[]) result).length + " bytes to " + out);
		} else if (result instanceof Object[]) {
			for (Object element : (Object[]) result) {
				System.out.println(text(element));
			}
		} else {
			System.out.println(text(result));
		}
	}

	static String text(Object value) throws Exception {
		if (value instanceof DataObject) {
			return ((DataObject) value).toXMLString();
		}
		if (value instanceof RawMessage) {
			return ((RawMessage) value).getAsString();
		}
		return String.valueOf(value);
	}
}
