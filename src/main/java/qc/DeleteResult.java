package qc;

/** The reply to a delete: success carries no data. */
public class DeleteResult {
}
