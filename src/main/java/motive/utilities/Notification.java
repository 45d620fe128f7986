package motive.utilities;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * A named event with its information and sender. post() hands it to the observers registered for its
 * name, in the order they were added.
 */
public class Notification {

	private static final Map<String, List<Consumer<Notification>>> observers = new ConcurrentHashMap<>();

	private final String name;
	private final Map info;
	private final Object sender;

	public Notification(String name) {
		this(name, null, null);
	}

	public Notification(String name, Map info, Object sender) {
		this.name = name;
		this.info = info;
		this.sender = sender;
	}

	/** Registers an observer for the notifications of the given name. */
	public static void addObserver(String name, Consumer<Notification> observer) {
		observers.computeIfAbsent(name, n -> new CopyOnWriteArrayList<>()).add(observer);
	}

	public void post() {
		for (Consumer<Notification> observer : observers.getOrDefault(name, List.of())) {
			observer.accept(this);
		}
	}

	public String getName() {
		return name;
	}

	public Map getInfo() {
		return info;
	}

	public Object getSender() {
		return sender;
	}
}
