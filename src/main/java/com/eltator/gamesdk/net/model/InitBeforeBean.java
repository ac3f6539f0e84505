/*
 * Mirrors the pre-init answer under data in three parts: the agreement details with their linked
 * keywords, a list of permission groups each with its own explanation dialog, and the
 * account-deletion dialog. winSwitch appears at four levels: the agreement, each permission group,
 * that group's dialog and the deletion texts. Each is a separate int, read on its own, and as a
 * primitive each reads 0 when absent.
 */
package com.eltator.gamesdk.net.model;

import java.util.List;

/**
 * Answer of /v2022/initBefore, cached as a string under "initbeforebean数据": the user agreement
 * shown before first use, the runtime-permission requests and the account-deletion texts.
 */
public class InitBeforeBean extends BaseDataV2 {
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        private UserOnceDetailDTO userOnceDetail;
        /**
         * A list, so each permission group carries its own dialog and switches.
         */
        private List<Permissions> permissions;
        private LogoutDetailDTO logoutDetail;

        public UserOnceDetailDTO getUserOnceDetail() {
            return userOnceDetail;
        }

        public List<Permissions> getPermissions() {
            return permissions;
        }

        public LogoutDetailDTO getLogoutDetail() {
            return logoutDetail;
        }

        public static class UserOnceDetailDTO {
            private String updateDate;
            private int winSwitch;
            private String gameTitle;
            private String gameText;
            private String gameText2;
            /**
             * Each Keyword pairs a word of the agreement text with the URL it stands for; the
             * field stays null unless set.
             */
            private List<Keyword> keyword;

            /**
             * Version of the agreement; a new date asks the user again.
             */
            public String getUpdateDate() {
                return updateDate;
            }

            public int getWinSwitch() {
                return winSwitch;
            }

            public String getGameTitle() {
                return gameTitle;
            }

            public String getGameText() {
                return gameText;
            }

            public String getGameText2() {
                return gameText2;
            }

            /**
             * Linked words of the agreement text (user agreement, privacy policy).
             */
            public List<Keyword> getKeyword() {
                return keyword;
            }

            public static class Keyword {
                private String name;
                private String url;

                public String getName() {
                    return name;
                }

                public String getUrl() {
                    return url;
                }
            }
        }

        public static class Permissions {
            private Dialog dialog;
            /**
             * Several permission strings share one dialog and one switch.
             */
            private List<String> permission;
            private int winSwitch;

            /**
             * The explanation shown before the system request (winSwitch 1 shows it).
             */
            public Dialog getDialog() {
                return dialog;
            }

            public List<String> getPermission() {
                return permission;
            }

            /**
             * 1 = the permission is requested at all.
             */
            public int getWinSwitch() {
                return winSwitch;
            }

            public static class Dialog {
                private String title;
                private String text;
                /**
                 * Separate from Permissions.winSwitch; the two fields are independent.
                 */
                private int winSwitch;

                public String getTitle() {
                    return title;
                }

                public String getText() {
                    return text;
                }

                public int getWinSwitch() {
                    return winSwitch;
                }
            }
        }

        /**
         * Texts of the account-deletion dialog: title, body, the confirm label commitText and an
         * int type, with a winSwitch of their own.
         */
        public static class LogoutDetailDTO {
            private int winSwitch;
            private String gameTitle;
            private String gameText;
            private String commitText;
            private int type;

            public int getWinSwitch() {
                return winSwitch;
            }

            public String getGameTitle() {
                return gameTitle;
            }

            public String getGameText() {
                return gameText;
            }

            public String getCommitText() {
                return commitText;
            }

            public int getType() {
                return type;
            }
        }
    }
}
