package kr.co.sysavan.ssboard

/**
 * 게시판 페이지가 닫힐 때 알림을 받는 쪽. BoardParams 가 들고 있다가 돌려준다.
 */
interface OnCloseListener
