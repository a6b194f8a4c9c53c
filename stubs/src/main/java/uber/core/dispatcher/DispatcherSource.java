// Stand-in for the maker's utility library (uber.*): an object whose @DispatcherMethod methods a Dispatcher calls.
package uber.core.dispatcher;

public interface DispatcherSource {
}
