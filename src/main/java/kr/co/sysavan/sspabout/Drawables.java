/*
 * Names the about screens' drawable resource ids as short package-private constants, so the
 * screens refer to them in one place. Each parent page (notice, privacy, terms) has a Korean
 * variant with the Ko suffix beside it.
 */
package kr.co.sysavan.sspabout;

import kr.co.sysavan.ssgamelib.R;

/** The about screens' images (titles per tab and page, header, close). */
final class Drawables {
    static final int titleRecommend = R.drawable.ssp_about_title_recommend;
    static final int titleNotice = R.drawable.ssp_about_title_notice;
    static final int titleStaff = R.drawable.ssp_about_title_staff;
    static final int titleSsbooks = R.drawable.ssp_about_title_ssbooks;
    static final int parentNotice = R.drawable.ssp_about_parent_notice;
    static final int parentNoticeKo = R.drawable.ssp_about_parent_notice_ko;
    static final int parentPrivacy = R.drawable.ssp_about_parent_privacy;
    static final int parentPrivacyKo = R.drawable.ssp_about_parent_privacy_ko;
    static final int parentTerms = R.drawable.ssp_about_parent_terms;
    static final int parentTermsKo = R.drawable.ssp_about_parent_terms_ko;
    static final int headerImage = R.drawable.ssp_about_header;
    static final int closeButton = R.drawable.ssp_about_close;

    /**
     * Holds only constants; the private constructor keeps it from being created.
     */
    private Drawables() {
    }
}
