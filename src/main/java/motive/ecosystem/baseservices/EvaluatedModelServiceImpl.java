/*
 * Stores evaluation outcomes as OverlayEvaluation records and reads them back as EvaluatedModel
 * objects through EcoPersistenceManager. save flattens an EvaluatedModel into one
 * OverlayEvaluation with child result, constraint, action and error records.
 * findByDbIdAndPrePopulate reverses that, rebuilding constraint results against an overlay, model
 * and snapshot that the caller either supplies, in which case they are checked, or leaves out, in
 * which case they are fetched from the other ecosystem services. Most lookups run named queries
 * through findByNamedQuery; one issues SQL on the session's JDBC connection and keeps the newest
 * evaluation per overlay and test module. Each database step here opens and commits its own
 * transaction, and failures surface as ServiceException with a message keyed in
 * BaseServicesGlobals.BASESERVICES_STRINGS.
 */
package motive.ecosystem.baseservices;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import motive.ecosystem.Constraint;
import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelConstraint;
import motive.ecosystem.Overlay;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.Snapshot;
import motive.ecosystem.evaluation.ConstraintResult;
import motive.ecosystem.evaluation.EvaluatedAction;
import motive.ecosystem.evaluation.EvaluatedConstraint;
import motive.ecosystem.evaluation.EvaluatedError;
import motive.ecosystem.evaluation.EvaluatedModel;
import motive.ecosystem.evaluation.EvaluatedOverlayResult;
import motive.ecosystem.evaluation.EvaluationResult;
import motive.ecosystem.evaluation.OverlayEvaluation;
import motive.ecosystem.exceptions.ServiceException;
import motive.ecosystem.persistence.hibernate.EcoPersistenceManager;
import motive.ecosystem.persistence.obj.EcoBase;
import motive.ecosystem.persistence.obj.EcoPersistent;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.IBlueprintService;
import motive.ecosystem.services.IEcoModelService;
import motive.ecosystem.services.IEvaluatedModelService;
import motive.ecosystem.services.IOverlayService;
import motive.java.lang.LocalizableMessage;
import motive.logging.Log;
import motive.utilities.StringUtilities;

import org.hibernate.PropertyValueException;
import org.hibernate.StaleObjectStateException;
import org.hibernate.exception.ConstraintViolationException;

/**
 * Holds no state besides the logger; each method fetches the EcoPersistenceManager singleton
 * itself when it needs the database.
 */
public class EvaluatedModelServiceImpl implements IEvaluatedModelService
{
	private static final Log log = Log.getLog(EvaluatedModelServiceImpl.class);

	public EvaluatedModelServiceImpl()
	{
	}

	/**
	 * Saves with a creation time taken from the clock and rounded to whole seconds, as done in the
	 * two-argument overload.
	 */
	public void save(EvaluatedModel evaluatedModel) throws ServiceException
	{
		save(evaluatedModel, null);
	}

	/**
	 * Requires the model's overlay and model to be non-null, since their ids are read without
	 * checks; the blueprint is optional and each use of it is null-checked. A non-null
	 * inputCreationDate becomes both the creation and last-modified date. On success the new
	 * database id and the creation date are written back into evaluatedModel.
	 */
	public void save(EvaluatedModel evaluatedModel, java.util.Date inputCreationDate) throws ServiceException
	{
		OverlayEvaluation overlayEvaluation = new OverlayEvaluation();
		try
		{
			overlayEvaluation.setOverlayID(evaluatedModel.getOverlay().getId());
			overlayEvaluation.setModelID(evaluatedModel.getModel().getId());
				
			if(evaluatedModel.getBlueprint() != null)
				overlayEvaluation.setSnapshotID(evaluatedModel.getBlueprint().getId());
			overlayEvaluation.setOverlayBaseID(evaluatedModel.getOverlay().getBaseID());
			overlayEvaluation.setApplicationName(evaluatedModel.getApplicationName());
			
			// Without an external case ID from the blueprint, the application name is used as the case ID.
			if (evaluatedModel.getBlueprint() != null &&
				evaluatedModel.getBlueprint().getExternalCaseId() != null)
				overlayEvaluation.setExternalCaseID(evaluatedModel.getBlueprint().getExternalCaseId());
			else
				overlayEvaluation.setExternalCaseID(evaluatedModel.getApplicationName());
			
			if (evaluatedModel.getBlueprint() != null)
				overlayEvaluation.setSecondaryCaseID(evaluatedModel.getBlueprint().getSecondaryCaseId());
			
			// The type name is chosen in order: the evaluated model's own name, then the name of
			// the overlay's type, then an empty string when the overlay has no type.
			if (evaluatedModel.getOverlayTypeName() != null)
				overlayEvaluation.setOverlayTypeName(evaluatedModel.getOverlayTypeName());
			else if (evaluatedModel.getOverlay().getOverlayType() != null) //initialize to overlay type name
				overlayEvaluation.setOverlayTypeName(evaluatedModel.getOverlay().getOverlayType().getName());
			else
				overlayEvaluation.setOverlayTypeName("");
				
			//associate ids
			overlayEvaluation.setOverlay(evaluatedModel.getOverlay().getDbId());
			overlayEvaluation.setModel(evaluatedModel.getModel().getDbId());
			if (evaluatedModel.getBlueprint() != null)
				overlayEvaluation.setSnapshot(evaluatedModel.getBlueprint().getDbId());
			// A blueprint that still carries EcoBase.NEW_OBJECT_ID has not been stored yet, so the
			// snapshot id set earlier is cleared while the dbId reference is kept.
			if(evaluatedModel.getBlueprint() != null && evaluatedModel.getBlueprint().getDbId()==EcoBase.NEW_OBJECT_ID)
				overlayEvaluation.setSnapshotID(null);

			// Each name and value pair of the results map becomes one EvaluatedOverlayResult child
			// linked back to the evaluation; a null map adds no results.
			HashMap evalResults = evaluatedModel.getEvaluatedOverlayResults();
			if (evalResults != null) {
				Iterator iter = evalResults.keySet().iterator();
				while (iter.hasNext()) {
					String name = (String)iter.next();

					EvaluatedOverlayResult res = new EvaluatedOverlayResult();
					res.setName(name);
					res.setValue(evalResults.get(name));
					res.setOverlayEvaluation(overlayEvaluation);
					overlayEvaluation.addEvaluatedOverlayResult(res);
				}
			}

			// A constraint result is stored only if at least one of its actions passes the filter
			// below; results with no actions, or with only immediate or uncategorised actions,
			// leave no record at all.
			List allConstraintResults = evaluatedModel.getAllConstraintsResults();
			if (allConstraintResults != null) {
				Iterator iter = allConstraintResults.iterator();
				while (iter.hasNext()) {
					ConstraintResult constRes = (ConstraintResult)iter.next();
					EvaluatedConstraint evalConstr = new EvaluatedConstraint();
					boolean hasActions=false;
					List evalActions = constRes.getEvaluatedActions();
					if (evalActions != null) {
						Iterator iter2 = evalActions.iterator();
						while (iter2.hasNext()) {
							// An action is kept only when its category is non-null and does not
							// contain the text Immediate, so actions with a null category are
							// dropped as well; each kept action is re-parented onto the new
							// EvaluatedConstraint.
							EvaluatedAction evalAction = (EvaluatedAction)iter2.next();
							// immediate actions are not persisted
							if (evalAction.getCategory() != null && !evalAction.getCategory().contains("Immediate")) {
								evalAction.setEvaluatedConstraint(evalConstr);
								evalConstr.addEvaluatedAction(evalAction);
								hasActions=true;
							}
						}
					}
					if(hasActions){
						evalConstr.setClusterID(constRes.getClusterId());
						evalConstr.setContextID(constRes.getContext());
						evalConstr.setModelConstraintID(constRes.getConstraintId());
						// Text fields are limited through StringUtilities.getTruncatedString, with
						// 4000 for the message and the result and 256 for the error type.
						evalConstr.setMessage(StringUtilities.getTruncatedString(constRes.getMessage(), 4000));
						evalConstr.setErrorType(StringUtilities.getTruncatedString(constRes.getErrorType(), 256));
						evalConstr.setOverlayEvaluation(overlayEvaluation);

						evalConstr.setState(constRes.getState());
						evalConstr.setResult(StringUtilities.getTruncatedString(constRes.getResult(), 4000));
	
						overlayEvaluation.addEvaluatedConstraint(evalConstr);
					}

				}
			}


			// The error set is iterated without a null check, so getEvaluatedErrors must return a
			// set, possibly empty. The caller's EvaluatedError objects are changed in place,
			// gaining the parent link and the shortened texts, and that same set is handed to the
			// record.
			Set<EvaluatedError> evaluatedErrors = evaluatedModel.getEvaluatedErrors();
			for (EvaluatedError evaluatedError : evaluatedErrors) {
				evaluatedError.setOverlayEvaluation(overlayEvaluation);
				evaluatedError.setErrorMessage(StringUtilities.getTruncatedString(evaluatedError.getErrorMessage(), 4000));
				evaluatedError.setErrorMessageArguments(StringUtilities.getTruncatedString(evaluatedError.getErrorMessageArguments(), 4000));
				evaluatedError.setErrorType(StringUtilities.getTruncatedString(evaluatedError.getErrorType(), 256));
			}
			overlayEvaluation.setEvaluatedErrors(evaluatedErrors);

			if (inputCreationDate == null)
			{
				java.util.Calendar createDate = java.util.Calendar.getInstance();

				// Round the creation time to whole seconds.
				double time = createDate.getTimeInMillis();
				// Dividing by 1000.0 and rounding gives the nearest second, with halves rounded
				// up: 1234567890499 ms becomes 1234567890000, and 1234567890500 becomes
				// 1234567891000.
				long roundedTime = Math.round(time / 1000.0) * 1000;
				createDate.setTimeInMillis(roundedTime);

				overlayEvaluation.setCreationDate(createDate.getTime());
				// On a fresh save the last-modified date starts equal to the creation date.
				overlayEvaluation.setLastModifiedDate(overlayEvaluation.getCreationDate());
			}
			else
			{
				overlayEvaluation.setCreationDate(inputCreationDate);
				overlayEvaluation.setLastModifiedDate(inputCreationDate);
			}

			// One transaction wraps the whole graph; the children were attached through the add
			// and set calls above, so saving the parent is the only persistence call made.
			EcoPersistenceManager epm = EcoPersistenceManager.getInstance();
			epm.beginTransaction();
			epm.saveOrUpdate(overlayEvaluation);
			epm.commitTransaction();
			// The generated id is read only after the commit and copied back, so the caller can
			// later pass it to findByDbId.
			evaluatedModel.setId(overlayEvaluation.getDbId());
			evaluatedModel.setDateCreated(overlayEvaluation.getCreationDate());
		}
		catch(ServiceInvocationException ex)
		{
			// The stack trace is printed only when debug logging is on; otherwise the failure
			// reaches the caller only as the wrapped cause.
			if (log.isDebugEnabled())
			{
				log.debug("exception in save for OverlayEvaluation object : " + overlayEvaluation);
				ex.printStackTrace();
			}

			// The Hibernate cause picks the message key. PropertyValueException names the
			// offending property as argument {0}, ConstraintViolationException gets its own key,
			// and anything else gets the general SaveObject key; the original exception is kept as
			// the cause.
			Throwable  cause = ex.getCause();
			String defaultMsg = "An error occurred while trying to save an EvaluatedModel object.";

			LocalizableMessage msg;
			if ((cause != null) && (cause instanceof PropertyValueException))
			{
				PropertyValueException pvEx = (PropertyValueException)cause;
				String propertyName = pvEx.getPropertyName();

				defaultMsg += " Property -{0}- has been assigned an invalid value";
				Object[] args =
				{
					propertyName
				};

				msg = new LocalizableMessage(BaseServicesGlobals.BASESERVICES_STRINGS, "SaveObjectPropertyValue.ErrorText", defaultMsg,
					this.getClass().getClassLoader(), args);
			}
			else if ((cause != null) && (cause instanceof ConstraintViolationException))
			{
				defaultMsg += " A database constraint has been violated.";
				msg = new LocalizableMessage(BaseServicesGlobals.BASESERVICES_STRINGS, "SaveObjectConstraintViolation.ErrorText", defaultMsg);
			}
			else
			{
				msg = new LocalizableMessage(BaseServicesGlobals.BASESERVICES_STRINGS, "SaveObject.ErrorText", defaultMsg);
			}

			throw new ServiceException(msg, ex);
		}
	}

	/**
	 * Each matching record is deleted in its own transaction by delete, so a failure partway stops
	 * the loop with the earlier deletions already committed.
	 */
	public void deleteAllByExternalCaseID(String externalCaseID) throws ServiceException
	{
		Collection all = this.findOverlayEvaluationsByExternalCaseID(externalCaseID);
		Iterator iter = all.iterator();
		while(iter.hasNext())
		{
			EcoPersistent obj = (EcoPersistent)iter.next();
			this.delete(obj);
		}
	}

	/**
	 * Same one-transaction-per-record deletion as deleteAllByExternalCaseID, with records selected
	 * by the model's database id.
	 */
	@Override
	public void deleteAllByEcomodel(long ecomodelDbId) throws ServiceException
	{
		Collection all = this.findOverlayEvaluationsByEcomodel(ecomodelDbId);
		Iterator iter = all.iterator();
		while(iter.hasNext())
		{
			EcoPersistent obj = (EcoPersistent)iter.next();
			this.delete(obj);
		}
	}

	/**
	 * Same one-transaction-per-record deletion, with records selected by the overlay's database
	 * id.
	 */
	@Override
	public void deleteAllByOverlay(long overlayDbId) throws ServiceException
	{
		Collection all = this.findOverlayEvaluationsByOverlay(overlayDbId);
		Iterator iter = all.iterator();
		while(iter.hasNext())
		{
			EcoPersistent obj = (EcoPersistent)iter.next();
			this.delete(obj);
		}
	}

	/**
	 * Pre-populates nothing, so the overlay, model and snapshot are all loaded by the ids stored
	 * in the record.
	 */
	public EvaluatedModel findByDbId(long dbId) throws ServiceException
	{
		return findByDbIdAndPrePopulate(dbId, null, null, null);
	}

	/**
	 * Returns null when no record has the dbId. Each supplied overlay, model or snapshot must
	 * carry the same id as stored in the record, or a ServiceException without a cause is thrown.
	 * Each one left null is looked up through the service registered under domain.ecosystem. The
	 * checks run in the order overlay, model, snapshot, so the first mismatch or lookup failure is
	 * the one reported.
	 */
	public EvaluatedModel findByDbIdAndPrePopulate(long dbId, /*@Nullable*/ Overlay overlay, /*@Nullable*/ EcoModel model, /*@Nullable*/ Snapshot snapshot) throws ServiceException
	{
		OverlayEvaluation eval = null;
		try
		{
			EcoPersistenceManager epm = EcoPersistenceManager.getInstance();
			epm.beginTransaction();
			Object obj = epm.findById(OverlayEvaluation.class, dbId);
			epm.commitTransaction();
			if (obj == null)
			{
				return null;
			}
			else
			{
				eval = (OverlayEvaluation)obj;
			}
		}
		catch (ServiceInvocationException ex)
		{
			if (log.isDebugEnabled())
			{
				log.debug("exception in findByIdAndPrepoulate OverlayEvaluation - dbId : " + dbId);
				ex.printStackTrace();
			}

			String defaultMsg = "An error occurred while trying to get an OverlayEvaluation object from the database.";
			LocalizableMessage msg = new LocalizableMessage(BaseServicesGlobals.BASESERVICES_STRINGS, "FindObjectById.ErrorText", defaultMsg);

			throw new ServiceException(msg, ex);
		}

		if (overlay != null)
		{
			if (!overlay.getId().equals(eval.getOverlayID()))
			{
				if (log.isDebugEnabled())
				{
					log.debug("exception in findByIdAndPrepoulate OverlayEvaluation. The specified overlay does not match the overlayId in the OverlayEvaluation");
				}
				String defaultMsg = "An Overlay mismatch was detected while trying to pre-populate the OverlayEvaluation.";
				LocalizableMessage msg = new LocalizableMessage(BaseServicesGlobals.BASESERVICES_STRINGS, "FindObjectById.OverlayNotMatching.ErrorText", defaultMsg);

				throw new ServiceException(msg);
			}
		}
		else
		{
			IOverlayService overlayService = EcoServicesManager.getInstance().getOverlayService("domain.ecosystem");
			try
			{
				// A failure fetching the stored overlay is wrapped under the OverlayNotFound key;
				// the model and snapshot branches below follow the same pattern with their own
				// keys.
				overlay = overlayService.findOverlayById(eval.getOverlayID());
			}
			catch (ServiceInvocationException ex)
			{
				if (log.isDebugEnabled())
				{
					log.debug("exception findObjectByIdAndPrePopulate while finding overlay with id: " + eval.getOverlayID());
					ex.printStackTrace();
				}

				String defaultMsg = "An error occurred while trying to retrieve from the database the Overlay related to the specified OverlayEvaluation.";
				LocalizableMessage msg = new LocalizableMessage(BaseServicesGlobals.BASESERVICES_STRINGS, "FindObjectById.OverlayNotFound.ErrorText", defaultMsg);

				throw new ServiceException(msg, ex);
			}
		}

		if (model != null)
		{
			if (!model.getId().equals(eval.getModelID()))
			{
				if (log.isDebugEnabled())
				{
					log.debug("exception in findByIdAndPrepoulate OverlayEvaluation. The specified model does not match the modelId in the OverlayEvaluation");
				}
				String defaultMsg = "A Model mismatch was detected while trying to pre-populate the OverlayEvaluation.";
				LocalizableMessage msg = new LocalizableMessage(BaseServicesGlobals.BASESERVICES_STRINGS, "FindObjectById.ModelNotMatching.ErrorText", defaultMsg);

				throw new ServiceException(msg);
			}
		}
		else
		{
			IEcoModelService modelService = EcoServicesManager.getInstance().getEcoModelService("domain.ecosystem");
			try
			{
				model = modelService.findModelById(eval.getModelID());
			}
			catch (ServiceInvocationException ex)
			{
				if (log.isDebugEnabled())
				{
					log.debug("exception findObjectByIdAndPrePopulate while finding model with id: " + eval.getModelID());
					ex.printStackTrace();
				}

				String defaultMsg = "An error occurred while trying to retrieve from the database the Model related to the specified OverlayEvaluation.";
				LocalizableMessage msg = new LocalizableMessage(BaseServicesGlobals.BASESERVICES_STRINGS, "FindObjectById.ModelNotFound.ErrorText", defaultMsg);

				throw new ServiceException(msg, ex);
			}
		}

		// A record saved with an unstored blueprint has a null snapshot id, so any supplied
		// snapshot fails this check, and the lookup below is asked for a null id.
		if (snapshot != null)
		{
			if (!snapshot.getId().equals(eval.getSnapshotID()))
			{
				if (log.isDebugEnabled())
				{
					log.debug("exception in findByIdAndPrepoulate OverlayEvaluation. The specified snapshot does not match the snapshotId in the OverlayEvaluation");
				}
				String defaultMsg = "A Snapshot mismatch was detected while trying to pre-populate the OverlayEvaluation.";
				LocalizableMessage msg = new LocalizableMessage(BaseServicesGlobals.BASESERVICES_STRINGS,
					"FindObjectById.SnapshotNotMatching.ErrorText", defaultMsg);

				throw new ServiceException(msg);
			}
		}
		else
		{
			IBlueprintService snapshotService = EcoServicesManager.getInstance().getBlueprintService("domain.ecosystem");
			try
			{
				snapshot = snapshotService.findBlueprintById(eval.getSnapshotID());
			}
			catch (ServiceInvocationException ex)
			{
				if (log.isDebugEnabled())
				{
					log.debug("exception findObjectByIdAndPrePopulate while finding snapshot with id: " + eval.getSnapshotID());
					ex.printStackTrace();
				}

				String defaultMsg = "An error occurred while trying to retrieve from the database the Snapshot related to the specified OverlayEvaluation.";
				LocalizableMessage msg = new LocalizableMessage(BaseServicesGlobals.BASESERVICES_STRINGS,
					"FindObjectById.SnapshotNotFound.ErrorText", defaultMsg);

				throw new ServiceException(msg, ex);
			}
		}

		// The result is assembled from the three resolved objects plus the stored id, creation
		// date, type name and application name; the persisted result, action and error objects are
		// reused as they are.
		EvaluatedModel evalModel = new EvaluatedModel(model, snapshot, overlay);
		evalModel.setId(eval.getDbId());
		evalModel.setDateCreated(eval.getCreationDate());
		evalModel.setOverlayTypeName(eval.getOverlayTypeName());

		// Stored overlay results are added back one by one, each still carrying the name it was
		// saved under.
		if (eval.getEvaluatedOverlayResults() != null) {
			Iterator iter = eval.getEvaluatedOverlayResults().iterator();
			while (iter.hasNext()) {
				EvaluatedOverlayResult result = (EvaluatedOverlayResult)iter.next();
				evalModel.addEvaluatedOverlayResult(result);
			}		}

		EvaluationResult evalResult = new EvaluationResult();
		if (eval.getEvaluatedConstraints() != null) {
			Iterator iter = eval.getEvaluatedConstraints().iterator();
			while (iter.hasNext())
			{
				EvaluatedConstraint evalConstraint = (EvaluatedConstraint)iter.next();
				String modelConstraintId = evalConstraint.getModelConstraintID();
				// Constraints are resolved against the overlay by their stored id; an id that is
				// neither found nor SIMULATED yields a ConstraintResult with a null constraint.
				Constraint constraint =(Constraint) overlay.getElementWithID(modelConstraintId);
				
				// A simulated constraint is not in the overlay; use a placeholder constraint named SIMULATEDCONSTRAINT without an id.
				if(constraint == null && modelConstraintId.equals("SIMULATED"))
				{
					constraint = new ModelConstraint();
					constraint.setName("SIMULATEDCONSTRAINT");
				}
				
				// Rebuilt from the cluster id, result, state, error type and message that save
				// stored for this constraint.
				ConstraintResult constRes = new ConstraintResult(overlay,
																 constraint,
																 evalConstraint.getClusterID(),
																 evalConstraint.getResult(),
																 evalConstraint.getState(),
																 evalConstraint.getErrorType(),
																 evalConstraint.getMessage());

				// Only non-immediate actions with a category were stored, so those are the only
				// actions restored here.
				if (evalConstraint.getEvaluatedActions() != null) {
					Iterator iter2 = evalConstraint.getEvaluatedActions().iterator();
					while (iter2.hasNext()) {
						EvaluatedAction action = (EvaluatedAction)iter2.next();
						constRes.addEvaluatedAction(action);
					}
				}
				evalResult.addConstraintResult(constRes);
			}
		}
		// Errors come back as the record's own set, with the texts as they were shortened on save.
		evalModel.setEvaluatedErrors(eval.getEvaluatedErrors());
		
		evalModel.setEvalResult(evalResult);
		evalModel.setApplicationName(eval.getApplicationName());
		return evalModel;
	}

	/**
	 * The map keys must match the parameter names of the named query
	 * findByOverlayBaseIDAndExternalCaseID; the list is returned as the query produces it.
	 */
	public java.util.Collection findMetadataByOverlayBaseIdAndExternalCaseId(String overlayBaseID, String externalCaseID) throws ServiceException
	{
		try
		{
			HashMap map = new HashMap();
			map.put("externalCaseID", externalCaseID);
			map.put("overlayBaseID", overlayBaseID);
			return this.findByNamedQuery("findByOverlayBaseIDAndExternalCaseID", map);
		}
		catch (ServiceInvocationException ex)
		{
			if (log.isDebugEnabled())
			{
				log.debug("exception in findMetadataByExternalCaseID - overlayBaseID: " + overlayBaseID + " and externalCaseID : " + externalCaseID);
				ex.printStackTrace();
			}

			// The placeholders {0} and {1} are filled, in order, from the args array below.
			String defaultMsg = "An error occurred while trying to get EvaluatedModelMetadata for overlayBaseID -{0}- and externalCaseID -{1}.";
			Object[] args =
				{
				overlayBaseID, externalCaseID};
			LocalizableMessage msg = new LocalizableMessage(BaseServicesGlobals.BASESERVICES_STRINGS, "FindByExternalCaseIDOverlayFamily.ErrorText", defaultMsg,
				this.getClass().getClassLoader(), args);

			throw new ServiceException(msg, ex);
		}
	}

	
	/**
	 * Adds the secondary case id as a third query parameter; a null value is bound as it is.
	 */
	public java.util.Collection findMetadataByOverlayBaseIdAndCaseIds(String overlayBaseID, String externalCaseID, String secondaryCaseID) throws ServiceException
	{
		try
		{
			HashMap map = new HashMap();
			map.put("externalCaseID", externalCaseID);
			map.put("overlayBaseID", overlayBaseID);
			map.put("secondaryCaseID", secondaryCaseID);
			return this.findByNamedQuery("findByOverlayBaseIDAndCaseIDs", map);
		}
		catch (ServiceInvocationException ex)
		{
			if (log.isDebugEnabled())
			{
				log.debug("exception in findMetadataByExternalCaseID - overlayBaseID: " + overlayBaseID + " and externalCaseID : " + externalCaseID +
					" and secondaryCaseID : " + secondaryCaseID);
				ex.printStackTrace();
			}

			String defaultMsg = "An error occurred while trying to get EvaluatedModelMetadata for overlayBaseID -{0}-, externalCaseID -{1} and secondaryCaseID -{2}-.";
			Object[] args =
				{
				overlayBaseID, externalCaseID, secondaryCaseID};
			LocalizableMessage msg = new LocalizableMessage(BaseServicesGlobals.BASESERVICES_STRINGS, "FindByCaseIDs.ErrorText", defaultMsg,
				this.getClass().getClassLoader(), args);

			throw new ServiceException(msg, ex);
		}
	}
	
	/*
	 * This method finds the latest evaluated model for given externalCaseID and overlayID.
	 */
	public Long findLatestEvaluatedModelIDByExternalCaseIdAndOverlayId(String externalCaseID, String overlayId, BigDecimal maxAgeInHours) throws ServiceException
	{
		// maxAgeInHours must be non-null because it is multiplied before any check; the result
		// stays null when the query returns no rows or a null first value.
		Long result=null;
		try
		{
			// convert the maximum age from hours into minutes for the query
			maxAgeInHours=maxAgeInHours.multiply(new BigDecimal(60));
			HashMap map = new HashMap();
			map.put("externalCaseID", externalCaseID);
			map.put("overlayID", overlayId);
			// intValue drops any fraction left after the multiplication: 1.5 hours becomes 90, and
			// 0.01 hours becomes 0.60 and then 0.
			map.put("maxAgeInHours", maxAgeInHours.intValue());
			
			List queryResult= this.findByNamedQuery("findLatestEvaluatedModelIdByExternalCaseIdAndOverlayId", map);
			
			// Only the first row is read, so this relies on the named query putting the latest id
			// first and returning it as a Long.
			if(queryResult!=null && !queryResult.isEmpty()){
				Object objResult=queryResult.get(0);
				if(objResult!=null){
					result=(Long) objResult;
				}
			}
		}
		catch (ServiceInvocationException ex)
		{
			if (log.isDebugEnabled())
			{
				log.debug("exception in findLatestEvaluatedModelIdByExternalCaseIdAndOverlayId - externalCaseID : " + externalCaseID);
			}

			String defaultMsg = "An error occurred while trying to get EvaluatedModelMetadata for externalCaseID -{0}-.";
			LocalizableMessage msg = new LocalizableMessage(BaseServicesGlobals.BASESERVICES_STRINGS, "FindByExternalCaseID.ErrorText", defaultMsg,
				this.getClass().getClassLoader(), externalCaseID);

			throw new ServiceException(msg, ex);
		}
		return result;
	}

	/*
	 * This method is similar to findLatestEvaluatedModelIDByExternalCaseIdAndOverlayId(), but is implemented using a JDBC query.
	 * It returns the latest evaluated model for each overlay and Test Module ID pair of the requested external Case ID.
	 */
	@Override
	public List<Map<String, String>> findLatestEvaluatedModelsByExternalCaseId(String externalCaseID)
			throws ServiceException {
		// Each map holds testModuleID, evaluationID and overlayID as strings; because of the left
		// outer join, testModuleID is null for evaluations with no matching testmoduleexecution
		// row.
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		try
		{
			EcoPersistenceManager epm = EcoPersistenceManager.getInstance();
			Connection conn = null;
			PreparedStatement stmt = null;
			ResultSet rs = null;
			// The transaction is begun before the Hibernate session's JDBC connection is borrowed,
			// and it is committed in the finally block after the result set and statement are
			// closed.
			epm.beginTransaction();
			try {
				conn = epm.getEcoPersistenceSessionForCurrentThread().getHibernateSession().connection();
				// Sorting by test module, then overlay, then id descending places all rows of a
				// pair next to each other with the newest evaluation first, which the filtering
				// loop below depends on.
				stmt = conn.prepareStatement("select t.testmodulename, e.id, e.overlayid, e.creationdate from ecooverlayevaluation e left outer join testmoduleexecution t on e.id = t.overlayevaluation where e.externalcaseid = ? ORDER by t.testmodulename, e.overlayid, E.ID DESC");
				stmt.setString(1, externalCaseID);
				rs = stmt.executeQuery();
				while(rs.next()) {
					Map<String, String> rowMap = new HashMap<String,String>();
					rowMap.put("testModuleID", rs.getString(1));
					rowMap.put("evaluationID", rs.getString(2));
					rowMap.put("overlayID", rs.getString(3));

					result.add(rowMap);
				}
			}
			finally {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (epm != null) {
					epm.commitTransaction();
				}
			}

			// Rows are sorted with the newest evaluation first; drop the older evaluations of the same overlay and test module.
			if (result != null) {
				// lastItem holds the overlay and test module of the previous row, whether that row
				// was kept or removed.
				String [] lastItem = null;
				for (Iterator<Map<String,String>> resultIterator = result.iterator(); resultIterator.hasNext();) {
					Map<String,String> currentRow = resultIterator.next();

					String overlayURI = currentRow.get("overlayID");
					String testModuleID = currentRow.get("testModuleID");


					// Rows arrive sorted by test module, then overlay, then id descending, so the
					// first row of each overlay and test module pair has the highest id, and later
					// rows of the same pair are removed. Rows with a null test module form a pair
					// of their own per overlay.
					if (lastItem != null && overlayURI.equals(lastItem[0]) && Objects.equals(testModuleID, lastItem[1])) {
						// For rows (A, ov1, 9), (A, ov1, 5) and (A, ov2, 7), the second row is
						// removed and the first and third are kept, leaving id 9 for ov1 and id 7
						// for ov2 under module A.
						resultIterator.remove();
					}
					lastItem = new String[] {overlayURI, testModuleID};
				}
			}
		}
		catch (Exception ex)
		{
			if (log.isDebugEnabled())
			{
				log.debug("exception in findMetadataByExternalCaseID - externalCaseID : " + externalCaseID, ex);
			}
			
			String defaultMsg = "An error occurred while trying to get EvaluatedModelMetadata for externalCaseID -{0}-.";
			LocalizableMessage msg = new LocalizableMessage(BaseServicesGlobals.BASESERVICES_STRINGS, "FindByExternalCaseID.ErrorText", defaultMsg,
				this.getClass().getClassLoader(), externalCaseID);

			throw new ServiceException(msg, ex);
		}
		return result;	}

	/**
	 * Runs the findByExternalCaseID named query with the case id as its only parameter.
	 */
	private java.util.Collection findByExternalCaseID(String externalCaseID) throws ServiceException
	{
		try
		{
			HashMap map = new HashMap();
			map.put("externalCaseID", externalCaseID);
			return this.findByNamedQuery("findByExternalCaseID", map);
		}
		catch (ServiceInvocationException ex)
		{
			if (log.isDebugEnabled())
			{
				log.debug("exception in findMetadataByExternalCaseID - externalCaseID : " + externalCaseID);
				ex.printStackTrace();
			}

			String defaultMsg = "An error occurred while trying to get EvaluatedModelMetadata for externalCaseID -{0}-.";
			LocalizableMessage msg = new LocalizableMessage(BaseServicesGlobals.BASESERVICES_STRINGS, "FindByExternalCaseID.ErrorText", defaultMsg,
				this.getClass().getClassLoader(), externalCaseID);

			throw new ServiceException(msg, ex);
		}
	}

	/**
	 * Supplies the records for deleteAllByExternalCaseID, whose loop casts each element to
	 * EcoPersistent.
	 */
	private java.util.Collection findOverlayEvaluationsByExternalCaseID(String externalCaseID) throws ServiceException
	{
		try
		{
			HashMap map = new HashMap();
			map.put("externalCaseID", externalCaseID);
			return this.findByNamedQuery("findOverlayEvaluationsByExternalCaseID", map);
		}
		catch (ServiceInvocationException ex)
		{
			if (log.isDebugEnabled())
			{
				log.debug("exception in findOverlayEvaluationsByExternalCaseID - externalCaseID : " + externalCaseID);
				ex.printStackTrace();
			}

			String defaultMsg = "An error occurred while trying to get OverlayEvaluatin for externalCaseID -{0}-.";
			LocalizableMessage msg = new LocalizableMessage(BaseServicesGlobals.BASESERVICES_STRINGS, "FindByExternalCaseID.ErrorText", defaultMsg,
				this.getClass().getClassLoader(), externalCaseID);

			throw new ServiceException(msg, ex);
		}
	}

	/**
	 * Binds the model's database id as ecomodelDbId; on failure it reuses the FindByExternalCaseID
	 * message key, with the id as argument.
	 */
	private java.util.Collection findOverlayEvaluationsByEcomodel(long ecomodelDbId) throws ServiceException
	{
		try
		{
			HashMap map = new HashMap();
			map.put("ecomodelDbId", ecomodelDbId);
			return this.findByNamedQuery("findOverlayEvaluationsByEcomodel", map);
		}
		catch (ServiceInvocationException ex)
		{
			if (log.isDebugEnabled())
			{
				log.debug("exception in findOverlayEvaluationsByEcomodel - ecomodeDbId: " + ecomodelDbId);
				ex.printStackTrace();
			}

			String defaultMsg = "An error occurred while trying to get OverlayEvaluatin for externalCaseID -{0}-.";
			LocalizableMessage msg = new LocalizableMessage(BaseServicesGlobals.BASESERVICES_STRINGS, "FindByExternalCaseID.ErrorText", defaultMsg,
				this.getClass().getClassLoader(), Long.valueOf(ecomodelDbId));

			throw new ServiceException(msg, ex);
		}
	}

	/**
	 * Binds the overlay's database id as overlayDbId and reports failures with the same message
	 * key as the other record lookups.
	 */
	private java.util.Collection findOverlayEvaluationsByOverlay(long overlayDbId) throws ServiceException
	{
		try
		{
			HashMap map = new HashMap();
			map.put("overlayDbId", overlayDbId);
			return this.findByNamedQuery("findOverlayEvaluationsByOverlay", map);
		}
		catch (ServiceInvocationException ex)
		{
			if (log.isDebugEnabled())
			{
				log.debug("exception in findOverlayEvaluationsByEcomodel - overlayDbId: " + overlayDbId);
				ex.printStackTrace();
			}

			String defaultMsg = "An error occurred while trying to get OverlayEvaluatin for externalCaseID -{0}-.";
			LocalizableMessage msg = new LocalizableMessage(BaseServicesGlobals.BASESERVICES_STRINGS, "FindByExternalCaseID.ErrorText", defaultMsg,
				this.getClass().getClassLoader(), Long.valueOf(overlayDbId));

			throw new ServiceException(msg, ex);
		}
	}

	/**
	 * Runs a named query in its own transaction and returns its list. A ServiceInvocationException
	 * is logged at debug level and rethrown unchanged, so each caller can wrap it with its own
	 * message.
	 */
	private List findByNamedQuery(String queryName, Map map) throws ServiceInvocationException
	{
		try
		{
			EcoPersistenceManager epm = EcoPersistenceManager.getInstance();
			epm.beginTransaction();
			List list = epm.findByNamedQuery(queryName, map);

			epm.commitTransaction();

			return list;
		}
		catch (ServiceInvocationException ex)
		{
			if (log.isDebugEnabled())
			{
				log.debug("exception in findByNamedQuery with query named : " + queryName);
				ex.printStackTrace();
			}

			throw ex;
		}
	}

	/**
	 * Deletes one record in its own transaction. The cause picks the message key:
	 * StaleObjectStateException for a record changed or removed by another transaction,
	 * ConstraintViolationException for a violated database constraint, and the general delete key
	 * otherwise.
	 */
	private void delete(EcoPersistent obj) throws ServiceException
	{
		try
		{
			EcoPersistenceManager epm = EcoPersistenceManager.getInstance();
			epm.beginTransaction();
			epm.delete(obj);
			epm.commitTransaction();
		}
		catch (ServiceInvocationException ex)
		{
			if (log.isDebugEnabled())
			{
				log.debug("exception in deleteObject : " + obj);
				ex.printStackTrace();
			}

			Throwable  cause = ex.getCause();
			LocalizableMessage msg;
			String defaultMsg = "An error occurred while trying to delete an OverlayEvaluation object from the database.";

			if ((cause != null) && (cause instanceof StaleObjectStateException))
			{
				defaultMsg += " The object was updated or deleted by another transaction.";
				msg = new LocalizableMessage(BaseServicesGlobals.BASESERVICES_STRINGS, "DeleteObjectStaleState.ErrorText", defaultMsg);
			}
			else if ((cause != null) && (cause instanceof ConstraintViolationException))
			{
				defaultMsg += " A database constraint has been violated.";
				msg = new LocalizableMessage(BaseServicesGlobals.BASESERVICES_STRINGS, "DeleteObjectConstraintViolation.ErrorText", defaultMsg);
			}
			else
			{
				msg = new LocalizableMessage(BaseServicesGlobals.BASESERVICES_STRINGS, "DeleteObject.ErrorText", defaultMsg);
			}

			throw new ServiceException(msg, ex);
		}
	}
}
