package unnamed;

/**
 * The genre of one audio id, as read from the store's genre members.
 */
public class GenreRef {
    private long genreId;
    private String genreName;

    public GenreRef(long genreId, String genreName) {
        this.genreId = genreId;
        this.genreName = genreName;
    }

    public long getGenreId() {
        return genreId;
    }

    public String getGenreName() {
        return genreName;
    }
}
