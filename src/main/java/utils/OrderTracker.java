/*
 * Maintains a map of order records keyed by order id, built from OrdersMessage updates after an
 * optional filter. A snapshot replaces the map and stores one record per update, merging any
 * blocks that share an id. A non-snapshot message must carry exactly one update, which either
 * removes its order when only one tag is present or merges its tags into the stored record. After
 * each message with a map in place, the listener receives the changed ids and whether it was a
 * snapshot. Subclasses supply the name, id extraction, record creation and the onOrderUpdated
 * hook, and may require tags or an initial snapshot.
 */
package utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import strings.StringUtils;
import orders.OrdersListener;
import orders.OrdersMessage;
import messages.AnnotationResult;
import app.brarovia.FieldTags;
import tags.OrderTag;

public abstract class OrderTracker {
   public OrdersListener listener;
   /**
    * Null until a snapshot, processOrder or resetSnapshot creates it; while it is null, single
    * non-snapshot updates are skipped. Because it is a ConcurrentHashMap, getOrderId must never
    * return null.
    */
   public Map orders;
   public ObjectFilter filter;
   /**
    * getName is called during field initialization, before a subclass constructor body runs, so an
    * override must not depend on the subclass's own fields.
    */
   public final base.Logger logger = new PrefixedLogger(this.getName() + "@" + this.hashCode());

   public static boolean isEmptyValue(Object value) {
      // A null value falls through to the last branch and counts as empty; a char counts as empty
      // only when it is 0.
      if (value instanceof Double) {
         return Logger.isEmptyDouble((Double)value);
      } else if (value instanceof Integer) {
         return StringUtils.isEmptyInteger((Integer)value);
      } else if (value instanceof Long) {
         return Logger.isEmptyLong((Long)value);
      } else if (value instanceof Character) {
         return (Character)value == 0;
      } else if (value instanceof String) {
         return StringUtils.isEmpty((String)value);
      } else {
         return value == null;
      }
   }

   public void setFilter(ObjectFilter filter) {
      this.filter = filter;
   }

   public void onOrdersUpdate(OrdersMessage message) {
      OrdersListener currentListener = this.listener;
      // Without a listener, the whole message is dropped and the map is left as it was.
      if (currentListener != null) {
         List updates = this.filterOrders(message.getOrders());
         int count = updates.size();
         ArrayList changedIds = new ArrayList();
         // && binds tighter than ||, so a tracker that requires a snapshot treats its first
         // message as one while no map exists yet.
         boolean snapshot = message.isSnapshot() || this.requiresSnapshot() && this.orders == null;
         if (snapshot) {
            // The map is replaced before processing, so orders missing from a snapshot disappear.
            this.orders = this.newOrderMap();
            this.processSnapshot(updates, count, changedIds);
         } else {
            this.processNoSnapshot(updates, changedIds);
         }

         // No callback is made when a non-snapshot update arrives before any map exists.
         if (this.orders != null) {
            currentListener.onOrdersChanged(changedIds, snapshot);
         }

      }
   }

   public abstract void onOrderUpdated(Object orderId);

   public void resetSnapshot() {
      this.orders = this.newOrderMap();
   }

   public abstract OrderRecord createOrder(AnnotationResult update);

   public ObjectFilter getFilter() {
      return this.filter;
   }

   public final List filterOrders(List updates) {
      ObjectFilter currentFilter = this.filter;
      // The original list is returned when there is no filter or the list is empty; otherwise a
      // new list keeps the accepted updates in their original order.
      if (currentFilter != null && !Logger.isEmptyList(updates)) {
         ArrayList accepted = new ArrayList(updates.size());
         Iterator iterator = updates.iterator();

         while(iterator.hasNext()) {
            AnnotationResult update = (AnnotationResult)iterator.next();
            if (currentFilter.accept(update)) {
               accepted.add(update);
            }
         }

         return accepted;
      } else {
         return updates;
      }
   }

   public boolean requiresSnapshot() {
      return false;
   }

   public OrderRecord getOrder(Object orderId) {
      Map currentOrders = this.orders;
      return currentOrders == null ? null : (OrderRecord)currentOrders.get(orderId);
   }

   public List getRequiredTags() {
      return null;
   }

   // True when the update carries exactly one non-null tag.
   public final boolean isSingleOrderUpdate(AnnotationResult update) {
      List tags = update.getFields();
      int size = tags.size();
      // A single entry counts even if it is null. Otherwise non-null entries are counted, stopping
      // at two: [tag, null] gives true, [tag, tag] gives false, and an empty list gives false.
      if (size == 1) {
         return true;
      } else {
         int present = 0;
         Iterator iterator = tags.iterator();

         while(iterator.hasNext()) {
            OrderTag tag = (OrderTag)iterator.next();
            if (tag != null) {
               ++present;
            }

            if (present > 1) {
               break;
            }
         }

         return present == 1;
      }
   }

   public OrdersListener getListener() {
      return this.listener;
   }

   public void setListener(OrdersListener listener) {
      this.listener = listener;
   }

   public final base.Logger getLogger() {
      return this.logger;
   }

   public abstract String getName();

   public final Map newOrderMap() {
      return new ConcurrentHashMap();
   }

   public abstract Object getOrderId(AnnotationResult update);

   // Fills tags missing from the update with those of the stored order, or checks the required tags of a new one.
   public final Object processOrder(AnnotationResult update, boolean checkRequired) {
      // Creating the map here lets processOrder run before any snapshot has arrived.
      if (this.orders == null) {
         this.orders = this.newOrderMap();
      }

      Object orderId = this.getOrderId(update);
      OrderRecord previous = (OrderRecord)this.orders.get(orderId);
      // The new record is built before missing tags are copied into the update; mergeFrom then
      // combines it with the stored record.
      OrderRecord current = this.createOrder(update);
      if (previous != null) {
         Iterator iterator = previous.getTags().iterator();

         while(iterator.hasNext()) {
            OrderTag tag = (OrderTag)iterator.next();
            // A stored tag is copied into the update when the update's value for that tag's
            // handler is empty by isEmptyValue, so a partial update keeps earlier values.
            if (isEmptyValue(update.getTagValue(tag.getHandler()))) {
               update.addTag(tag);
            }
         }

         current.mergeFrom(previous);
      } else if (checkRequired) {
         List requiredTags = this.getRequiredTags();
         if (requiredTags != null) {
            Iterator iterator = requiredTags.iterator();

            FieldTags.TagHandler requiredTag;
            // Finds the first required tag whose value is null. If every one is present, the order
            // is stored and its id returned at once.
            do {
               if (!iterator.hasNext()) {
                  this.orders.put(orderId, current);
                  return orderId;
               }

               requiredTag = (FieldTags.TagHandler)iterator.next();
            } while(update.getTagValue(requiredTag) != null);

            StringBuilder message = new StringBuilder();
            message.append(".onOrderChanged Got update with incomplete order data (orderId=").append(orderId).append("): missed required tag ").append(requiredTag).append(", order message: ").append(update);
            // After this error is logged, the order is still stored below.
            this.getLogger().err(message.toString());
         }
      }

      this.orders.put(orderId, current);
      return orderId;
   }

   public void removeOrder(Object orderId) {
      Map currentOrders = this.orders;
      // Does nothing when no map exists yet.
      if (currentOrders != null) {
         currentOrders.remove(orderId);
      }
   }

   public Map getOrders() {
      return this.orders;
   }

   public void processNoSnapshot(List updates, List changedIds) {
      // Exactly one update is expected. Zero updates, for example when the filter rejected the
      // only one, or several updates only log an error and change nothing.
      if (updates.size() == 1) {
         if (this.orders == null) {
            base.Logger log = this.getLogger();
            StringBuilder message = new StringBuilder();
            message.append(".processNoSnapShot Orders update skipped, snapshot is not recieved yet");
            log.log(message.toString(), true);
         } else {
            AnnotationResult update = (AnnotationResult)updates.get(0);
            this.collectOrderUpdate(changedIds, update);
         }
      } else {
         base.Logger log = this.getLogger();
         StringBuilder message = new StringBuilder();
         message.append(".processNoSnapShot For NOT snapshot received more than one update [").append(updates).append("]");
         log.err(message.toString());
      }

   }

   public void processSnapshot(List updates, int count, List changedIds) {
      for(int index = 0; index < count; ++index) {
         AnnotationResult update = (AnnotationResult)updates.get(index);
         OrderRecord order = this.createOrder(update);
         Object orderId = order.getId();
         // The map is created here too because processSnapshot is public and may be called without
         // onOrdersUpdate having made one.
         if (this.orders == null) {
            this.orders = this.newOrderMap();
         }

         // For a second block with the same id, null-valued tags are removed so that processOrder
         // fills them from the first block's record. The loop runs backwards so each removal
         // doesn't shift entries it has yet to visit.
         if (this.orders.containsKey(orderId)) {
            base.Logger log = this.getLogger();
            StringBuilder message = new StringBuilder();
            message.append("processSnapshot: got 2 tag blocks related to the same order; orderId=").append(orderId).append("; message orders: ").append(updates);
            log.err(message.toString());
            List tags = update.getFields();

            for(int tagIndex = tags.size() - 1; tagIndex >= 0; --tagIndex) {
               if (((OrderTag)tags.get(tagIndex)).getValue() == null) {
                  tags.remove(tagIndex);
               }
            }

            this.processOrder(update, true);
         } else {
            this.orders.put(orderId, order);
         }

         // The id is added once per block, so an id repeated in a snapshot appears twice in
         // changedIds.
         changedIds.add(orderId);
      }

      // During a snapshot, the hook is called only here, once, with null, rather than once per
      // order.
      this.onOrderUpdated((Object)null);
   }

   public void collectOrderUpdate(List changedIds, AnnotationResult update) {
      this.collectOrderUpdateWith(changedIds, update, true);
   }

   public void collectOrderUpdateWith(List changedIds, AnnotationResult update, boolean checkRequired) {
      // An update with a single tag means removal: the order is dropped and its id reported,
      // without calling onOrderUpdated.
      if (this.isSingleOrderUpdate(update)) {
         Object orderId = this.getOrderId(update);
         this.removeOrder(orderId);
         changedIds.add(orderId);
      } else {
         // Any other update is merged into the stored record, and the hook receives its id.
         Object orderId = this.processOrder(update, checkRequired);
         changedIds.add(orderId);
         this.onOrderUpdated(orderId);
      }

   }
}
