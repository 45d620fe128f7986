package motive.ecosystem.persistence.hibernate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.discovery.DirectiveSet;
import motive.ecosystem.evaluation.OverlayEvaluation;
import motive.ecosystem.persistence.obj.EcoDbBlueprint;
import motive.ecosystem.persistence.obj.EcoDbBlueprintAttachment;
import motive.ecosystem.persistence.obj.EcoDbGlossary;
import motive.ecosystem.persistence.obj.EcoDbModel;
import motive.ecosystem.persistence.obj.EcoDbModelOverlay;
import motive.ecosystem.persistence.obj.EcoDbParam;
import motive.ecosystem.persistence.obj.EcoDbRevisionHistory;
import motive.logging.Log;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * The one SessionFactory (hibernate.properties plus the mapping file of each mapped class) and the
 * Hibernate session and transaction of each thread. A session is opened by the first
 * beginTransaction of a thread and closed when that transaction is committed or rolled back; a
 * beginTransaction while one is running joins it. The other operations join the thread's
 * transaction, or run in one of their own when none is running.
 */
public class EcoPersistenceManager {

	private static final Log log = Log.getLog(EcoPersistenceManager.class);

	private static final EcoPersistenceManager instance = new EcoPersistenceManager();

	/** The mapped classes; each has its Class.hbm.xml beside it on the class path. */
	private static final Class[] MAPPED_CLASSES = { DirectiveSet.class, OverlayEvaluation.class, EcoDbBlueprint.class,
			EcoDbBlueprintAttachment.class, EcoDbGlossary.class, EcoDbModel.class, EcoDbModelOverlay.class,
			EcoDbParam.class, EcoDbRevisionHistory.class };

	private final ThreadLocal<EcoPersistenceSession> sessions = new ThreadLocal<EcoPersistenceSession>();

	private SessionFactory sessionFactory;

	/** Work done with the thread's Hibernate session. */
	public interface Work<T> {
		T run(Session session) throws Exception;
	}

	private EcoPersistenceManager() {
	}

	public static EcoPersistenceManager getInstance() {
		return instance;
	}

	/** The SessionFactory, built on first use. */
	public synchronized SessionFactory getSessionFactory() throws ServiceInvocationException {
		if (sessionFactory == null) {
			try {
				Configuration cfg = new Configuration();
				for (Class type : MAPPED_CLASSES) {
					cfg.addClass(type);
				}
				sessionFactory = cfg.buildSessionFactory();
			}
			catch (Exception e) {
				throw new ServiceInvocationException("Cannot set up the database access", e);
			}
		}
		return sessionFactory;
	}

	/**
	 * Closes the SessionFactory and its connections; the next use builds a new one (for instance
	 * after the database settings changed).
	 */
	public synchronized void shutdown() {
		if (sessionFactory != null) {
			sessionFactory.close();
			sessionFactory = null;
		}
	}

	/** The session of the calling thread, opened if the thread has none. */
	public EcoPersistenceSession getEcoPersistenceSessionForCurrentThread() throws ServiceInvocationException {
		EcoPersistenceSession ps = sessions.get();
		if (ps == null) {
			ps = new EcoPersistenceSession(getSessionFactory().openSession());
			sessions.set(ps);
		}
		return ps;
	}

	/** Whether a transaction is running on the calling thread. */
	public boolean isTransactionActive() {
		EcoPersistenceSession ps = sessions.get();
		return ps != null && ps.isTransactionActive();
	}

	/** Begins a transaction on the thread's session, or joins the one running. */
	public void beginTransaction() throws ServiceInvocationException {
		EcoPersistenceSession ps = getEcoPersistenceSessionForCurrentThread();
		if (ps.isTransactionActive()) {
			return;
		}
		try {
			ps.setTransaction(ps.getHibernateSession().beginTransaction());
		}
		catch (RuntimeException e) {
			closeSession();
			throw new ServiceInvocationException(e);
		}
	}

	/** Commits the thread's transaction and closes its session. Does nothing without one. */
	public void commitTransaction() throws ServiceInvocationException {
		EcoPersistenceSession ps = sessions.get();
		if (ps == null) {
			return;
		}
		try {
			if (ps.isTransactionActive()) {
				ps.getTransaction().commit();
			}
		}
		catch (RuntimeException e) {
			try {
				ps.getTransaction().rollback();
			}
			catch (RuntimeException re) {
				log.debug("rollback after a failed commit failed", re);
			}
			throw new ServiceInvocationException(e);
		}
		finally {
			closeSession();
		}
	}

	/** Rolls back the thread's transaction and closes its session. Does nothing without one. */
	public void rollbackTransaction() throws ServiceInvocationException {
		EcoPersistenceSession ps = sessions.get();
		if (ps == null) {
			return;
		}
		try {
			if (ps.isTransactionActive()) {
				ps.getTransaction().rollback();
			}
		}
		catch (RuntimeException e) {
			throw new ServiceInvocationException(e);
		}
		finally {
			closeSession();
		}
	}

	private void closeSession() {
		EcoPersistenceSession ps = sessions.get();
		sessions.remove();
		try {
			ps.getHibernateSession().close();
		}
		catch (RuntimeException e) {
			log.debug("closing a session failed", e);
		}
	}

	/**
	 * Runs the work in the thread's transaction, or in a transaction of its own (committed, or
	 * rolled back on failure) when none is running.
	 */
	public <T> T execute(Work<T> work) throws ServiceInvocationException {
		boolean own = !isTransactionActive();
		if (own) {
			beginTransaction();
		}
		try {
			T result = work.run(getEcoPersistenceSessionForCurrentThread().getHibernateSession());
			if (own) {
				commitTransaction();
			}
			return result;
		}
		catch (Exception e) {
			if (own) {
				rollbackTransaction();
			}
			throw e instanceof ServiceInvocationException ? (ServiceInvocationException) e : new ServiceInvocationException(e);
		}
	}

	/** Inserts the object; returns its new id. */
	public Object save(Object object) throws ServiceInvocationException {
		return execute(session -> session.save(object));
	}

	/** Inserts the object when it is new, else updates its row. */
	public void saveOrUpdate(Object object) throws ServiceInvocationException {
		execute(session -> {
			session.saveOrUpdate(object);
			return null;
		});
	}

	public void delete(Object object) throws ServiceInvocationException {
		execute(session -> {
			session.delete(object);
			return null;
		});
	}

	/** The object of that class and id, or null. */
	public Object findById(Class type, long id) throws ServiceInvocationException {
		return execute(session -> session.get(type, Long.valueOf(id)));
	}

	/** Runs a named query, binding each map entry to the parameter of its name. */
	public List findByNamedQuery(String name, Map params) throws ServiceInvocationException {
		return execute(session -> {
			Query query = session.getNamedQuery(name);
			bind(query, params);
			return new ArrayList(query.list());
		});
	}

	/** Binds each entry to the named parameter of its key. */
	public static void bind(Query query, Map params) {
		if (params == null) {
			return;
		}
		for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			query.setParameter((String) entry.getKey(), entry.getValue());
		}
	}
}
