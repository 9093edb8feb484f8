package ordersubmit;

/**
 * A screen that shows the snackbar of a submitted order; the snackbar's action is handed to it.
 */
public interface OrderSubmitHost {
    void orderSubmitSnackbarAction();
}
