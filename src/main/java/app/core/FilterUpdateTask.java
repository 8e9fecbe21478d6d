/*
 * Reclassifies batches of ArticleStatus entries after they are enabled or disabled, then pushes
 * the survivors to the owner's primary and secondary indexes. run processes the enabled list with
 * load state 2 and then the disabled list with load state 1. For each entry, applyChanges
 * refreshes its record, gives it the group view's id when it has no type, and lets the group's
 * filter list or the default action set its phase or drop it. The passed lists are edited in
 * place.
 */
package app.core;

import java.util.ArrayList;

public class FilterUpdateTask implements Runnable {

    private final ArrayList enabledItems;
    private final ArrayList disabledItems;
    private final Newsgroup group;
    private final FilterList sorter;
    final ArticleProcessor owner;

    public FilterUpdateTask(ArticleProcessor owner, ArrayList enabledItems, ArrayList disabledItems, Newsgroup group) {
        this.owner = owner;
        this.enabledItems = enabledItems;
        this.disabledItems = disabledItems;
        this.group = group;
        sorter = owner.context.getSerializer().getFilterList(group);
    }

    @Override
    public void run() {
      final Article groupView = group.getGroupView();
      if(enabledItems != null)
        applyChanges(enabledItems, true, groupView);
      if(disabledItems != null)
        applyChanges(disabledItems, false, groupView);
    }

    private void applyChanges(ArrayList items, boolean enabled, Article groupView) {
      final FilterList sorter = this.sorter;
      // A group value of 0 means unset and defers to the filter manager's default.
      int defaultAction = group.getDefaultFilterAction();
      if(defaultAction == 0){
        defaultAction = owner.context.getFilterManager().getDefaultFilterAction();
      }
      assert defaultAction != 0 : defaultAction;
      // Walks backwards so removing index i does not shift the entries still to be visited.
      for(int i = items.size() - 1; i >= 0; i--){
        final ArticleStatus status = (ArticleStatus) items.get(i);
        status.setLoadState(enabled? 2 : 1);
        final int oldId = status.getType();
        if(!status.isUsed() && owner.evaluator.removeRecord(status)){
          status.setUsed(true);
        }
        // A damaged entry is re-filed when it had no type or its type changed since oldId was
        // read; type 0 maps to the group view.
        if(status.isDamaged() && (oldId == 0 || oldId != status.getType())){
          final Article oldArticle, newArticle;
          if(oldId == 0)
            oldArticle = null;
          else
            oldArticle = owner.codec.getEncoding(oldId);
          if(status.getType() == 0)
            newArticle = groupView;
          else
            newArticle = owner.codec.getEncoding(status.getType());
          assert oldArticle != newArticle : oldArticle + " " + newArticle;
          owner.evaluator.updateRecord(status, oldArticle, newArticle);
        }
        if(status.getType() == 0){
          status.setType(groupView.getId());
        }
        status.applyCheck(owner.reader);
        status.applyUpdate(owner.reader);
        // Phase 2 entries are dropped before any filter is consulted.
        if(status.getPhase() == 2){
          items.remove(i);
          continue;
        }
        final ArticleFilter matchedFilter = (ArticleFilter) sorter.apply(status);
        // Action 1 sets phase 0, action 2 sets phase 1, and any other action removes the entry;
        // with no matching filter the default action decides.
        switch(matchedFilter != null? matchedFilter.getAction() : defaultAction){
          case 1:
            status.setPhase(0);
            break;
          case 2:
            status.setPhase(1);
            break;
          default:
            items.remove(i);
        }
      }
      owner.primaryIndex.onItemsLoaded(items);
      owner.secondaryIndex.onItemsLoaded(items);
    }
}
