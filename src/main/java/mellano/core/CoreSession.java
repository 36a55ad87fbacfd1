package mellano.core;

/**
 * Marker for the caller's session, handed through data path calls.
 */
public interface CoreSession
{
}
