/*
 * Edits, adds, deletes and lists SharedFunction objects through the generic save, delete and
 * findAll of BaseServiceImpl, backed by EcoDbGlossary records. After each change it posts a
 * SharedFunction notification (Updated, Added or Removed) carrying the function. Only editing
 * calls preSave before saving, and only deletion checks its argument before acting.
 */
package motive.ecosystem.baseservices;

import java.util.Collection;
import java.util.Hashtable;

import motive.ecosystem.CoreNotifications;
import motive.ecosystem.DefaultEcoGlossaryTerm;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.javascript.functions.SharedFunction;
import motive.ecosystem.persistence.obj.EcoBase;
import motive.ecosystem.persistence.obj.EcoDbGlossary;
import motive.ecosystem.services.ISharedFunctionService;
import motive.utilities.Notification;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registers the class as the Spring bean sharedFunctionService. rollbackFor makes the transaction
 * roll back whenever a ServiceInvocationException is thrown.
 */
@Service("sharedFunctionService")
@Transactional(readOnly=false, rollbackFor = ServiceInvocationException.class)
public class SharedFunctionServiceImpl                 
	extends BaseServiceImpl<SharedFunction, EcoDbGlossary>
	implements CoreNotifications,
	ISharedFunctionService {

	///////////////////////////////////////////////////////////////////
	// STATIC MEMBERS
	///////////////////////////////////////////////////////////////////

	static final Logger log =
		Logger.getLogger(SharedFunctionServiceImpl.class);

	///////////////////////////////////////////////////////////////////
	// EXTERNAL INTERFACE
	///////////////////////////////////////////////////////////////////


	public void editSharedFunction(SharedFunction sharedFunction) throws ServiceInvocationException {
		// preSave runs before save so that the persisted state includes whatever it prepares;
		// addSharedFunction skips this step.
		sharedFunction.preSave();
		save(sharedFunction);
		notifySharedFunctionUpdated(sharedFunction);        
	}

	public void addSharedFunction(SharedFunction sharedFunction) throws ServiceInvocationException {
		save(sharedFunction);
		notifySharedFunctionAdded(sharedFunction);        
	}

	public void deleteSharedFunction(SharedFunction sharedFunction) throws ServiceInvocationException {
		if (sharedFunction == null) {
			// Rejects null up front with a ServiceInvocationException, which also rolls the
			// transaction back.
			throw new ServiceInvocationException("IPersistable can not be null");
		}

		if (log.isDebugEnabled()) {
			log.debug("delete(" +SharedFunction.class.getName() + ")");
		}

		// An object still holding EcoBase.NEW_OBJECT_ID was never saved. Deleting it fails with
		// NEVER_PERSISTED before delete is called, so no Removed notification is posted.
		if (sharedFunction.getDbId() == EcoBase.NEW_OBJECT_ID) {
			throw new ServiceInvocationException(ServiceInvocationException.NEVER_PERSISTED, "This object was never persisted");    			
		}

		delete(sharedFunction);
		notifySharedFunctionRemoved(sharedFunction);
	}

	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.ISharedFunctionService#findAllSharedFunctions()
	 */
	public Collection findAllSharedFunctions() throws ServiceInvocationException {
		// Fetches all entries through the base class for the SharedFunction type.
		return findAll(SharedFunction.class);
	}
	
    private void notifySharedFunctionUpdated(SharedFunction aFunction) {
        Hashtable info = new Hashtable();
        info.put("SharedFunction", aFunction);
        new Notification("SharedFunction.Updated", info, this).post();
    }

	@Override
	protected Class<EcoDbGlossary> findDBClass() {
		// Tells BaseServiceImpl which persistence class backs SharedFunction.
		return EcoDbGlossary.class;
	}
	
	
    private void notifySharedFunctionAdded(SharedFunction aFunction) {
        Hashtable info = new Hashtable();
        info.put("SharedFunction", aFunction);
        new Notification("SharedFunction.Added", info, this).post();
    }

    private void notifySharedFunctionRemoved(SharedFunction anSharedFunction) {
        Hashtable info = new Hashtable();
        info.put("SharedFunction", anSharedFunction);
        new Notification("SharedFunction.Removed", info, this).post();
    }

	protected void notifySaved(DefaultEcoGlossaryTerm term) {
		// Saves that arrive through notifySaved are reported as Added, the same as
		// addSharedFunction. The cast throws ClassCastException for any other term type.
		this.notifySharedFunctionAdded((SharedFunction)term);
	}

	protected void notifyRemoved(DefaultEcoGlossaryTerm term) {
        this.notifySharedFunctionRemoved((SharedFunction)term);		
	}
}
