// Stand-in for SectionedRecyclerViewAdapter's SectionParameters (no registry serves it): a section's layouts.
package kr.co.sysavan.sspermission;

/**
 * Builder-made item and header layouts; a header never set stays 0.
 */
public final class SectionConfig {
    final int itemLayout;
    final int headerLayout;

    private SectionConfig(Builder builder) {
        itemLayout = builder.itemLayout;
        headerLayout = builder.headerLayout;
    }

    public static final class Builder {
        private final int itemLayout;
        private int headerLayout;

        public Builder(int itemLayout) {
            this.itemLayout = itemLayout;
        }

        public Builder setHeader(int headerLayout) {
            this.headerLayout = headerLayout;
            return this;
        }

        public SectionConfig build() {
            return new SectionConfig(this);
        }
    }
}
