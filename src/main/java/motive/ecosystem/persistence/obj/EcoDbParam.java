package motive.ecosystem.persistence.obj;

/**
 * One query parameter of a row: the row is named by its persistent class (or "Global" for the
 * repository settings) and its db id.
 */
public class EcoDbParam extends EcoPersistent {

	private Long referenceId;
	private String referenceClass;
	private String queryKey;
	private String queryValue;

	public Long getReferenceId() {
		return referenceId;
	}

	public void setReferenceId(Long referenceId) {
		this.referenceId = referenceId;
	}

	public String getReferenceClass() {
		return referenceClass;
	}

	public void setReferenceClass(String referenceClass) {
		this.referenceClass = referenceClass;
	}

	public String getQueryKey() {
		return queryKey;
	}

	public void setQueryKey(String queryKey) {
		this.queryKey = queryKey;
	}

	public String getQueryValue() {
		return queryValue;
	}

	public void setQueryValue(String queryValue) {
		this.queryValue = queryValue;
	}
}
