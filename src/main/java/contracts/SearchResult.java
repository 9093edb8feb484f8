package contracts;

public class SearchResult {
}
