package R;

/**
 * A data-validation rule of a sheet. Its rules come with the validation issue.
 */
public class SelectionRequest {
	private final Sheet m_sheet;

	public SelectionRequest(Sheet sheet) {
		m_sheet = sheet;
	}
}
