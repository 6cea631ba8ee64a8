package ui;

class CustomizeActivity$Theme implements Comparable {
   final CustomizeActivity activity;
   final String label;
   final String packageName;
   final String prefix;


   CustomizeActivity$Theme(CustomizeActivity activity, String label, String packageName, String prefix) {
      this.activity = activity;
      this.label = label;
      this.packageName = packageName;
      this.prefix = prefix;
   }

   @Override
   public int compareTo(Object other) {
      return this.compareLabel((CustomizeActivity$Theme)other);
   }

   public int compareLabel(CustomizeActivity$Theme theme) {
      // Orders by label only and is case-sensitive, so uppercase labels sort first; equal labels
      // compare equal across packages.
      return this.label.compareTo(theme.label);
   }
}
