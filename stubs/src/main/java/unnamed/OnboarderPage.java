/*
 * Stand-in for the page of the onboarding library that OnboarderActivity was built on (not served
 * by a registry): title, description, image and the colour resources of one page, made by its
 * Builder.
 */
package unnamed;

public class OnboarderPage {
    private final String title;
    private final String description;
    private final int imageResource;
    private final int backgroundColor;
    private final int titleColor;
    private final int descriptionColor;
    private final boolean multiline;

    private OnboarderPage(Builder builder) {
        title = builder.title;
        description = builder.description;
        imageResource = builder.imageResource;
        backgroundColor = builder.backgroundColor;
        titleColor = builder.titleColor;
        descriptionColor = builder.descriptionColor;
        multiline = builder.multiline;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** A drawable resource id. */
    public int getImageResource() {
        return imageResource;
    }

    /** The colours are colour resource ids. */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getDescriptionColor() {
        return descriptionColor;
    }

    /** A description of several lines, centred. */
    public boolean isMultiline() {
        return multiline;
    }

    public static class Builder {
        private String title;
        private String description;
        private int imageResource;
        private int backgroundColor;
        private int titleColor;
        private int descriptionColor;
        private boolean multiline;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setImageResource(int imageResource) {
            this.imageResource = imageResource;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder setDescriptionColor(int descriptionColor) {
            this.descriptionColor = descriptionColor;
            return this;
        }

        public Builder setMultiline(boolean multiline) {
            this.multiline = multiline;
            return this;
        }

        public OnboarderPage build() {
            return new OnboarderPage(this);
        }
    }
}
