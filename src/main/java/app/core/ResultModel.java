package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the list of results shown by a {@link ResultListModel}.
 */
class ResultModel {

	final List items = new ArrayList();
}
