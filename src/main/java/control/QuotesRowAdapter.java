package control;

/** Marks data that a quotes row can show (records). */
public interface QuotesRowAdapter {
}
