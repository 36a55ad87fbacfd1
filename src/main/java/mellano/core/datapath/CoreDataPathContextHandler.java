package mellano.core.datapath;

import mellano.core.CoreSession;

/**
 * Walks one kind of context object for CoreDataPath: it resolves a path token against a context
 * it recognizes. Handlers are registered with CoreDataPath.addDataPathContextHandler.
 */
public abstract class CoreDataPathContextHandler
{
	/**
	 * True when this handler handles the given context object.
	 */
	public abstract boolean isPathRecognized(CoreSession session, Object pathContext);

	/**
	 * True when the walk may go on from this context into the children it returns; false makes it
	 * stop here unless the token read is the last one.
	 */
	public abstract boolean isContextSwitchSupported();

	/**
	 * The child of the context for the token, or null when there is none.
	 */
	public abstract Object readItem(CoreSession session, Object pathContext, String tokenToEvaluate,
			boolean finalToken);

	public abstract Object writeItem(CoreSession session, Object pathContext, String path, Object fldValue,
			int writeFlag, boolean finalToken);

	public abstract Object validatePath(CoreSession session, Object pathContext, String path);

	/**
	 * True when the context has the token, even with a null value.
	 */
	protected abstract boolean validatePathExists(CoreSession session, Object pathContext,
			String tokenToEvaluate);
}
