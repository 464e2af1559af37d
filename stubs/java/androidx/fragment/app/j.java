package androidx.fragment.app;

/**
 * Stand-in for the support library's fragment pager adapter, under its shrunk name: c(int) gives
 * the page, a() the count, a(int) the title, and b() tells the pager that these changed.
 */
public abstract class j {

	private final g fragmentManager;
	private Runnable observer;

	public j(g fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	public abstract Fragment c(int position);

	public abstract int a();

	public CharSequence a(int position) {
		return null;
	}

	public void b() {
		if (observer != null) {
			observer.run();
		}
	}

	/** Called by the pager: b() runs the observer from now on. */
	public void a(Runnable observer) {
		this.observer = observer;
	}

	/** Called by the pager: shows page position in the container with the given id. */
	public void a(int containerId, int position) {
		fragmentManager.manager.beginTransaction().replace(containerId, c(position)).commit();
	}
}
