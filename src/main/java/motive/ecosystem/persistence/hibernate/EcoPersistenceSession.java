package motive.ecosystem.persistence.hibernate;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * The Hibernate session of one thread, and the transaction running on it, if any.
 */
public class EcoPersistenceSession {

	private final Session session;
	private Transaction transaction;

	EcoPersistenceSession(Session session) {
		this.session = session;
	}

	public Session getHibernateSession() {
		return session;
	}

	Transaction getTransaction() {
		return transaction;
	}

	void setTransaction(Transaction transaction) {
		this.transaction = transaction;
	}

	boolean isTransactionActive() {
		return transaction != null && transaction.isActive();
	}
}
